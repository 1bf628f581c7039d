// Stand-in for the DU (Baidu) ad cache: no DU ads are shown, so callers go to their next source.
package unnamed;

/**
 * Holds when a Baidu (DU) ad was last shown. No DU ads are available in this build, so callers
 * are told not to show one and move on to their next source.
 */
public class BaiduAdCache {
    private static long lastShowTime;

    public static void storeBaidu() {
        lastShowTime = System.currentTimeMillis();
    }

    public static boolean isShouldShowBaidu() {
        return false;
    }
}
