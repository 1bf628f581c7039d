package unnamed;

/** ShortcutUtils under another name. */
public class ShortcutHelper extends ShortcutUtils {
}
