package unnamed;

/**
 * e discards its arguments; only evaluating them at the call site costs anything.
 */
public class Logger {

	// Logging is disabled
	public static void e(String tag, String message) {
	}
}
