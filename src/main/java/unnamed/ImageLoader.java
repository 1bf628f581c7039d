package unnamed;

public class ImageLoader {
}
