package unnamed;

import com.sytenia.powerclean2020.R;

/** The views' attribute arrays; each is the app's R.styleable entry of the same name. */
public final class StyleableAttrs {
    public static final class Styleable {
        public static final int[] ButtonFillet = R.styleable.ButtonFillet;
        public static final int[] CircleButton = R.styleable.CircleButton;
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
        public static final int[] DeviceInfoIndicator = R.styleable.DeviceInfoIndicator;
        public static final int[] LionShoutDialogPreference = R.styleable.LionShoutDialogPreference;
        public static final int[] MaxHeightView = R.styleable.MaxHeightView;
        public static final int[] SlideItemView = R.styleable.SlideItemView;
        public static final int[] SpaceSaveCircleProgressBar = R.styleable.SpaceSaveCircleProgressBar;
        public static final int[] bubble = R.styleable.bubble;
    }
}
