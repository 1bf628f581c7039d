package unnamed;

public class AppLockUtilsHolder {

    /**
     * A rule path with '/' separators: backslashes become '/', repeated '/' collapse to one.
     * Null gives null.
     */
    public static String replacepathutilchar(String path, String packageKey) {
        if (path == null) {
            return null;
        }
        return path.replace('\\', '/').replaceAll("/{2,}", "/");
    }
}
