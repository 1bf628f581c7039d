package unnamed;

/** NetworkUtils under another name. */
public class FloatCleanerAdTool extends NetworkUtils {
}
