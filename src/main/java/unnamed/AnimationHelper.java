package unnamed;

import android.view.animation.Animation;

public class AnimationHelper {

    /** An Animation listener for the end of an animation only. */
    public static abstract class AnimationEndListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
