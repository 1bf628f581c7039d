package unnamed;

public class AppIconLoader {
}
