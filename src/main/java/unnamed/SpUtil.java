package unnamed;

/** SharedPrefsHelper under another name: same methods, same prefs files. */
public class SpUtil extends SharedPrefsHelper {
}
