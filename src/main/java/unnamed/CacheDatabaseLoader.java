/*
 * Loads the cache rule database on a background thread as soon as the single loader is created. It
 * exposes a done flag, which is mirrored into the application object. The flag goes false before
 * the thread starts and true when loading ends, whether it succeeded or threw, so code that polls
 * it does not wait forever.
 */
package unnamed;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.service.lionmobiService;

public class CacheDatabaseLoader {
    private static CacheDatabaseLoader instance = null;
    private volatile boolean dbLoadingFinished = true;
    private CacheDatabase cacheDatabase;
    private ApplicationEx application = null;
    private lionmobiService service;

    private CacheDatabaseLoader(lionmobiService service) {
        this.service = service;
        this.application = (ApplicationEx) service.getApplication();
        // The field starts as true, so it must be cleared here, before the thread starts;
        // otherwise isDBLoadingFinished could read true while loading has not begun.
        this.dbLoadingFinished = false;
        this.application.setDBLoadingFinished(false);
        this.cacheDatabase = new CacheDatabase();
        new Thread(new Runnable() {
            public void run() {
                CacheDatabaseLoader.this.loadRuleDatabase();
            }
        }).start();
    }

    /**
     * Both the success path and the exception path set the flag back to true. When this is called
     * through reloadCacheDb, it runs on the caller's thread, not a new one.
     */
    private void loadRuleDatabase() {
        try {
            this.dbLoadingFinished = false;
            this.cacheDatabase.loadrulstring(this.service);
            this.dbLoadingFinished = true;
            this.application.setDBLoadingFinished(true);
        } catch (Exception e) {
            this.dbLoadingFinished = true;
            this.application.setDBLoadingFinished(true);
        }
    }

    /**
     * Later calls return the existing loader and ignore their argument. After unregister clears
     * the field, the next call builds a new loader and starts a fresh load.
     */
    public static CacheDatabaseLoader initInstance(lionmobiService service) {
        if (instance != null)
            return instance;
        else {
            instance = new CacheDatabaseLoader(service);
            return instance;
        }
    }

    public CacheDatabase getCacheDatabase() {
        return this.cacheDatabase;
    }

    public boolean isDBLoadingFinished() {
        return this.dbLoadingFinished;
    }

    public void reloadCacheDb() {
        loadRuleDatabase();
    }

    public void unregister() {
        instance = null;
    }
}
