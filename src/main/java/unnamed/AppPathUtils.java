/*
 * Strips the external-storage root, or failing that the data-directory root, from the front of a
 * path and returns the rest, such as "/Download/a.txt"; the path comes back unchanged when neither
 * root is its prefix.
 */
package unnamed;

import android.os.Environment;

public class AppPathUtils {
    private static int counter = 0;
    public static String getAppRootDirFromFullPath(String fullPath)
    {
        String path = fullPath;
        String extPath = android.os.Environment.getExternalStorageDirectory().getPath();
        String dataPath = Environment.getDataDirectory().getPath();
        try {
            if (path.indexOf(extPath) == 0) {
                path = path.substring(extPath.length());
            }
            // /data
            else if (path.indexOf(dataPath) == 0) {
                path = path.substring(dataPath.length());
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return path;
    }
}
