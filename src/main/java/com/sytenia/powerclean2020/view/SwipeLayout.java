/*
 * Makes a row the user can drag sideways to dismiss. onTouchEvent scrolls the content with the
 * finger, and on release smoothScrollTo settles it back to 0 or fully off screen, with
 * computeScroll stepping the Scroller each frame. A settle off screen queues animateDismiss, which
 * shrinks the row's height to zero, hides it and then calls the listener's onDelete; dismissToken
 * lets a new touch cancel that queued step. onScrollChanged fades the content as it moves.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import unnamed.BackgroundExecutor;
import unnamed.ScreenUtils;

public class SwipeLayout extends LinearLayout {

	private View contentView;
	private float downX = 0;
	private float downY = 0;

	private OnSlideListener listener;

	private float lastX = 0;
	private float lastY = 0;

	private Scroller scroller;
	private int screenWidth;
	// 0 released, 1 dragged, 2 slid open
	private int slideState = 0;
	private int halfScreenWidth = 0;
	
	private long scrollDuration = 250;
	private long animDuration = 250;
	/**
	 * Field initializers run after the View super constructor, so getResources is available; 5 dp
	 * becomes a pixel threshold.
	 */
	private int touchSlop = ScreenUtils.dpToPx(5.0F, getResources());
	/**
	 * Largest horizontal travel in pixels, from down to up, that still counts as a click.
	 */
	private int clickSlop = 10;
	// Bumped when a touch interrupts a settle so an already queued dismissal is skipped.
	private int dismissToken = 0;

	// track ontouch event =============================================================
	private VelocityTracker velocityTracker;
	private int velocityX = 0;
	// ===============================================================================

	public SwipeLayout(Context context) {
		super(context);
		init(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			// Index 0 of the SlideItemView styleable names a layout inflated as the row's content;
			// without it the content must come from addBackgroundView.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideItemView);
			if (typedArray != null) {
				int lay_id = typedArray.getResourceId(0, -1);
				if (lay_id != -1) {
					contentView = LayoutInflater.from(ApplicationEx.getInstance()).inflate(lay_id, null);
				}
			}
		}
		init(context);
	}

	private void animateDismiss() {
		// Captured once so every frame scales from the starting height: 120 px at interpolatedTime
		// 0.25 gives 90; the last frame hides the row instead.
		final int height = getMeasuredHeight();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation transformation) {
				if (interpolatedTime == 1) {
					setVisibility(View.GONE);
				} else {
					getLayoutParams().height = height - (int) (height * interpolatedTime);
					requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// The layout height is rewritten each frame, so the animation reports that it
				// changes the view's bounds.
				return true;
			}
		};
		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					// onDelete runs on the UI thread 100 ms after the collapse ends.
					BackgroundExecutor.scheduleTaskOnUiThread(100, new Runnable() {
						public void run() {
							listener.onDelete(SwipeLayout.this);
						}
					});
				}
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		};
		if (animListener != null) {
			animation.setAnimationListener(animListener);
		}
		animation.setDuration(animDuration);
		startAnimation(animation);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		setOrientation(LinearLayout.HORIZONTAL);
		if (contentView != null) {
			removeAllViews();
			// -1 is MATCH_PARENT for both width and height.
			addView(contentView, -1, -1);
		}
		screenWidth = ScreenUtils.getScreenWidth(context);
		// A release past half the screen width dismisses the row.
		halfScreenWidth = screenWidth / 2;
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			// Obtained on the first down and cleared on later ones, so each gesture measures
			// velocity from its own start.
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
		velocityTracker.addMovement(event);
	}

	private int computeVelocityX(MotionEvent event) {
		// Needs the tracker made by trackVelocity on ACTION_DOWN; after releaseVelocityTracker the
		// field is null until the next down.
		velocityTracker.addMovement(event);
		velocityTracker.computeCurrentVelocity(1000);// 每秒移动的像素
		return (int) velocityTracker.getXVelocity();
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	public void addBackgroundView(View view) {
		this.contentView = view;
		removeAllViews();
		addView(contentView, -1, -1);
	}

	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Applies the scroller's current offset and asks for another frame until the scroll
			// finishes.
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public int getSlideState() {
		return slideState;
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down during a settle stops the scroll where it is and bumps dismissToken, so
				// the dismissal queued by smoothScrollTo finds a stale token and does nothing.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
					dismissToken++;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(event);
	}

	protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
		float alpha;
		if (this.screenWidth != 0) {
			// With screenWidth 1080 and scrollX 270, alpha = 1 - 270 / 1080 * 2 = 0.5, reaching 0
			// at 540. contentView must be set, from the attribute or addBackgroundView, before any
			// scroll.
			alpha = 1.0F - Math.abs(Float.valueOf(scrollX) / this.screenWidth * 2.0F);
		} else {
			alpha = 1;
		}
		this.contentView.setAlpha(alpha);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean isConsumed = true;
		float moveX = event.getX();
		float moveY = event.getY();
		// Read before handling, so ACTION_UP decides on the offset left by the last move.
		float scrollX = Float.valueOf(getScrollX());

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				trackVelocity(event);
				velocityX = 0;
				downX = moveX;
				downY = moveY;
				lastX = moveX;
				lastY = moveY;
				break;
			case MotionEvent.ACTION_MOVE:
				// Deltas are between consecutive events, not from the down point, so the slop is
				// tested against a single step.
				float deltaX = moveX - lastX;
				float deltaY = moveY - lastY;
				velocityX = computeVelocityX(event);

				if (Math.abs(deltaX) > this.touchSlop) {
					this.slideState = 1;
					// Stops ancestors from intercepting the rest of this gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (this.slideState == 1) {
					// scrollTo shifts content opposite to the scroll value, so subtracting the
					// delta makes the content follow the finger; a rightward drag gives a negative
					// scrollX.
					float f2 = scrollX - deltaX;
					if (deltaX != 0.0F) {
						scrollTo((int) f2, 0);
					}
				}
				lastX = moveX;
				lastY = moveY;
				break;
			case MotionEvent.ACTION_UP:
				float targetX = 0;
				// Dismiss when dragged past half the screen or flung faster than 2000 px per
				// second; the side comes from the scroll sign, not the velocity. With screenWidth
				// 1080, scrollX -600 targets -1080, while scrollX 100 at 500 px/s returns to 0.
				if ((Math.abs(scrollX) > this.halfScreenWidth) || (Math.abs(this.velocityX) > 2000)) {
					if (scrollX < 0) {
						targetX = -screenWidth;
					} else {
						targetX = screenWidth;
					}
				}
				this.smoothScrollTo((int) targetX, 0);
				if (this.listener != null) {
					// slideState and the callbacks change here only when a listener is set;
					// onSlide gets 0 or 2, the same values as slideState.
					if (targetX == 0) {
						this.listener.onSlide(this, 0);
						this.slideState = 0;
					} else {
						this.listener.onSlide(this, 2);
						this.slideState = 2;
					}
					// click含滑动一点点的误差处理
					if (Math.abs(moveX - downX) <= clickSlop) {
						this.listener.onClick(this);
					}
				}

				// Recycles the tracker, so the next move must follow a new down.
				releaseVelocityTracker();
				lastX = moveX;
				lastY = moveY;
				isConsumed = false;
				break;
			default:
				isConsumed = super.onTouchEvent(event);
				break;
		}
		return isConsumed;
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	public void setResetX() {
		// Moves the scroller's end point to x 0; dismissToken is not changed, so a dismissal
		// already queued by smoothScrollTo still runs.
		scroller.setFinalX(0);
		invalidate();
	}

	public void setSlideState(int state) {
		this.slideState = state;
	}

	public void smoothScrollTo(int x, int y) {
		int startX = getScrollX();
		Scroller activeScroller = this.scroller;
		int dx = x - startX;
		// The y argument is ignored; only a horizontal scroll starts, which computeScroll carries
		// out over scrollDuration.
		activeScroller.startScroll(startX, 0, dx, 0, (int) this.scrollDuration);
		invalidate();
		if (x != 0) {
			// Each call takes a new token, so only the latest off-screen settle can dismiss; the
			// check runs 100 ms after the scroll should have ended.
			final int token = ++dismissToken;
			BackgroundExecutor.scheduleTaskOnUiThread(this.scrollDuration + 100L, new Runnable() {
				public void run() {
					if (token == dismissToken) {
						SwipeLayout.this.animateDismiss();
					}
				}
			});
		}
	}

	/**
	 * Callbacks for a tap, a settled slide and the end of the dismiss animation.
	 */
	public interface OnSlideListener {
		void onClick(View view);

		void onDelete(View view);

		void onSlide(View view, int state);
	}
}
