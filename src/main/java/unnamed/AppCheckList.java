/*
 * Fixes ExpandableList's two type parameters to ListItemState and AppInfo and adds no members.
 */
package unnamed;

public class AppCheckList extends ExpandableList<ListItemState, AppInfo> {
}
