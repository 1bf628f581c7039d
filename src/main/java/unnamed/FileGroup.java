/*
 * Expandable list section whose header content is an AppStat and whose items wrap FileItem2.
 */
package unnamed;

public class FileGroup extends ExpandableList<AppStat, FileItem2> {

}
