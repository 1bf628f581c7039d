package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the main thread: run() on a shared pool, scheduleInQueue() one task after another
 * on a single thread, and scheduleTaskOnUiThread() on the main thread after a delay.
 */
public class BackgroundExecutor {
    private static final ThreadFactory THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundExecutor");
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ExecutorService POOL = Executors.newCachedThreadPool(THREADS);
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(THREADS);

    public static void run(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void scheduleInQueue(Runnable runnable) {
        QUEUE.execute(runnable);
    }

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
