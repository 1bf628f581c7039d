/*
 * Builds a pair of 3D rotation animations that flip from one view to another and applies them to a
 * ViewAnimator to advance to its next child. The outgoing view turns from 0 to ±90 degrees while
 * scaling down. The incoming view starts after one duration and turns from ∓90 to 0 while scaling
 * up, so a flip lasts twice the given duration. FlipDirection supplies the angles and the reverse
 * direction. The reverse is used when advancing wraps from the last child to the first.
 */
package unnamed;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.ViewAnimator;

public class FlipTransitions {

  public static Animation[] flipAnimation(View firstView, View secondView, FlipDirection flipDirection, long duration, Interpolator interpolator) {
    Animation[] animations = new Animation[2];

    // Both rotations pivot on the centre computed from the first view's size.
    float centerX = firstView.getWidth() / 2.0f;
    float centerY = firstView.getHeight() / 2.0f;
    float depthZ = 0.75f;

    Rotate3dAnimation rotation1 = new Rotate3dAnimation(flipDirection.getStartDegreeForFirstView(), flipDirection.getEndDegreeForFirstView(), centerX, centerY, depthZ, Rotate3dAnimation.ScaleMode.SCALE_DOWN);
    rotation1.setDuration(duration);
    rotation1.setFillAfter(true);
    // A null interpolator means each rotation gets its own new AccelerateInterpolator.
    rotation1.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
    // vertical flips use direction 0, horizontal flips direction 1
    rotation1.setDirection((flipDirection.equals(FlipDirection.BOTTOM_TOP) || flipDirection.equals(FlipDirection.TOP_BOTTOM)) ? 0 : 1);

    AnimationSet animationSet1 = new AnimationSet(true);
    animationSet1.addAnimation(rotation1);
    animations[0] = animationSet1;

    Rotate3dAnimation rotation2 = new Rotate3dAnimation(flipDirection.getStartDegreeForSecondView(), flipDirection.getEndDegreeForSecondView(), centerX, centerY, depthZ, Rotate3dAnimation.ScaleMode.SCALE_UP);
    rotation2.setDuration(duration);
    rotation2.setFillAfter(true);
    rotation2.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
    // Delays the incoming view until the outgoing one has finished. Example: with a duration of
    // 300 ms it runs from 300 ms to 600 ms.
    rotation2.setStartOffset(duration);
    rotation2.setDirection((flipDirection.equals(FlipDirection.BOTTOM_TOP) || flipDirection.equals(FlipDirection.TOP_BOTTOM)) ? 0 : 1);

    AnimationSet animationSet2 = new AnimationSet(true);
    animationSet2.addAnimation(rotation2);
    animations[1] = animationSet2;
    return animations;
  }

  public static void flipTransition(ViewAnimator viewAnimator, FlipDirection flipDirection, long duration) {
    View currentView = viewAnimator.getCurrentView();
    int currentIndex = viewAnimator.getDisplayedChild();
    // The index wraps around. Example: with 3 children and current index 2, the next index is 0.
    int nextIndex = (currentIndex + 1) % viewAnimator.getChildCount();
    View nextView = viewAnimator.getChildAt(nextIndex);

    Animation[] animations;
    // True only on wraparound. With a single child the next index equals the current one, so the
    // direction is not reversed.
    boolean isCircled = nextIndex < currentIndex;
    if (isCircled) {
      animations = flipAnimation(currentView, nextView, flipDirection.theOtherDirection(), duration, null);
    } else {
      animations = flipAnimation(currentView, nextView, flipDirection, duration, null);
    }
    // The out animation applies to the current view and the in animation to the next. showNext
    // then plays both.
    viewAnimator.setOutAnimation(animations[0]);
    viewAnimator.setInAnimation(animations[1]);
    viewAnimator.showNext();
  }

  public enum FlipDirection {
    LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM, BOTTOM_TOP;

    /**
     * The directions are paired so that where the first view ends, the second view starts at the
     * opposite angle. Example: LEFT_RIGHT ends the first view at 90 and starts the second at -90.
     */
    public float getEndDegreeForFirstView() {
      float endDegree = 0.0f;
      switch (this) {
        case LEFT_RIGHT:
        case TOP_BOTTOM:
          endDegree = 90.0f;
          break;
        case RIGHT_LEFT:
        case BOTTOM_TOP:
          endDegree = -90.0f;
          break;
      }
      return endDegree;
    }

    public float getEndDegreeForSecondView() {
      return 0.0f;
    }

    public float getStartDegreeForFirstView() {
      return 0.0f;
    }

    public float getStartDegreeForSecondView() {
      float startDegree = 0.0f;
      switch (this) {
        case LEFT_RIGHT:
        case TOP_BOTTOM:
          startDegree = -90.0f;
          break;
        case RIGHT_LEFT:
        case BOTTOM_TOP:
          startDegree = 90.0f;
          break;
      }
      return startDegree;
    }

    /**
     * Swaps each direction with its opposite on the same axis. All four constants are mapped, so
     * it never returns null for them.
     */
    public FlipDirection theOtherDirection() {
      FlipDirection theOtherDirection = null;
      switch (this) {
        case LEFT_RIGHT:
          theOtherDirection = RIGHT_LEFT;
          break;
        case RIGHT_LEFT:
          theOtherDirection = LEFT_RIGHT;
          break;
        case BOTTOM_TOP:
          theOtherDirection = TOP_BOTTOM;
          break;
        case TOP_BOTTOM:
          theOtherDirection = BOTTOM_TOP;
          break;
      }
      return theOtherDirection;
    }
  }

}
