package unnamed;

public class MoPubBannerEvent {
}
