package unnamed;

public class ThemeUtil {
}
