package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** An Animator listener for the end of an animation only. */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {

    @Override
    public abstract void onAnimationEnd(Animator animation);
}
