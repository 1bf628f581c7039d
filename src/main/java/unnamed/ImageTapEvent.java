package unnamed;

public class ImageTapEvent {
}
