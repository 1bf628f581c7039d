package unnamed;

/**
 * A row of the APK files list: one APK file (AppInfo4) with its check mark.
 */
public class ApkListItem extends SelectableItem<AppInfo4> {
}
