package unnamed;

public class AppInfoUtil {
}
