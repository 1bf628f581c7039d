/*
 * BaseStore narrowed to AppInfo records, adding no members of its own.
 */
package unnamed;

public abstract class ScanItemStore extends BaseStore<AppInfo>{

}
