package unnamed;

public class DrawableIconLoader {
}
