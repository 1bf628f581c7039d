package unnamed;

import android.animation.AnimatorListenerAdapter;

public class AnimatorUtils {

    /** An Animator listener whose methods all do nothing until overridden. */
    public static class SimpleAnimatorListener extends AnimatorListenerAdapter {
    }
}
