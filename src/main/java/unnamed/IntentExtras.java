/*
 * Static helpers wrap an Intent in a new SafeIntent on each call and return the stored boolean or
 * int extra, or the caller's default when reading throws.
 */
package unnamed;

import android.content.Intent;

public class IntentExtras {
    /**
     * A null intent also yields the default rather than an exception.
     */
    public static boolean getBooleanExtra(final Intent intent, final String name, final boolean defaultValue) {
        return new SafeIntent(intent).getBooleanExtra(name, defaultValue);
    }

    public static int getIntExtra(final Intent intent, final String name,
            final int defaultValue) {
        return new SafeIntent(intent).getIntExtra(name, defaultValue);
    }

    /* Reads extras without letting malformed or oversized intent data crash the caller. */
    public static class SafeIntent {
        private final Intent intent;

        public SafeIntent(final Intent intent) {
            this.intent = intent;
        }

        public boolean getBooleanExtra(final String name, final boolean defaultValue) {
            try {
                return intent.getBooleanExtra(name, defaultValue);
            } catch (OutOfMemoryError | RuntimeException oom) {
               
            }
            // Reached only after a caught error, such as the NullPointerException from a null
            // intent.
            return defaultValue;
        }

        public int getIntExtra(final String name, final int defaultValue) {
            try {
                return intent.getIntExtra(name, defaultValue);
            } catch (OutOfMemoryError | RuntimeException oom) {
               
            }
            return defaultValue;
        }
    }
}
