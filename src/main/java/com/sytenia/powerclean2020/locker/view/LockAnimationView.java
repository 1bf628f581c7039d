/*
 * Draws a 3x3 grid of dots placed at one sixth, one half and five sixths of the view's size. It
 * animates an L-shaped stroke: first down the left column from the top dot to the bottom dot, then
 * along the bottom row to the right dot, and then it calls the AnimationEndListener. start() runs
 * a TimerTask every 50 ms on the Timer's own thread, which moves lineEndY and lineEndX and
 * requests redraws through postInvalidate. onDraw recomputes the dot positions on every frame.
 * Call setDuration with a non-zero value, and let the view be drawn once, before calling start.
 */
package com.sytenia.powerclean2020.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.sytenia.powerclean2020.R;

import java.util.Timer;
import java.util.TimerTask;

public class LockAnimationView extends View {
	private Context context;
	private Paint paint;
	private float leftX;
	private float topY;
	private float centerX;
	private float centerY;
	private float rightX;
	/**
	 * These coordinates are set by drawDots during onDraw and stay at 0 until the first draw.
	 */
	private float bottomY = 0;
	private float lineEndY;
	private float lineEndX = 0;
	/**
	 * Set after the 100 ms pause before the horizontal line; only initPaint sets it back to false.
	 */
	private boolean sleepDone;
	private long duration;
	private boolean animating;
	private Timer timer;

	private AnimationEndListener listener;

	public interface AnimationEndListener {
		public void onAnimationEndListener();
	}

	public LockAnimationView(Context context) {
		this(context, null);
	}

	public LockAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.white));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(dpToPx(context, 1));
		animating = false;
		sleepDone = false;
	}

	private void drawDots(int x, int y, Canvas canvas) {
		// For a width of 600, the columns fall at x = 100, 300 and 500.
		leftX = x / 6.0f;
		topY = y / 6.0f;
		centerX = x / 2.0f;
		centerY = y / 2.0f;
		rightX = x / 6.0f * 5;
		bottomY = y / 6.0f * 5;
		int radius = dpToPx(context, 2);
		canvas.drawCircle(leftX, topY, radius, paint);
		canvas.drawCircle(centerX, topY, radius, paint);
		canvas.drawCircle(rightX, topY, radius, paint);
		canvas.drawCircle(leftX, centerY, radius, paint);
		canvas.drawCircle(centerX, centerY, radius, paint);
		canvas.drawCircle(rightX, centerY, radius, paint);
		canvas.drawCircle(leftX, bottomY, radius, paint);
		canvas.drawCircle(centerX, bottomY, radius, paint);
		canvas.drawCircle(rightX, bottomY, radius, paint);
	}

	/**
	 * dp to px
	 * 
	 * @param context
	 * @param dpValue
	 *            dp
	 */
	public int dpToPx(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds: 2 dp at density 2.75 gives (int) 6.0 = 6 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public void initialData() {
		// Collapses both lines to zero length at their start dots.
		this.lineEndY = topY;
		this.lineEndX = leftX;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawDots(getWidth(), getHeight(), canvas);
		// When idle, only dots show, because each line ends where it begins.
		if (!animating) {
			this.lineEndY = topY;
			this.lineEndX = leftX;
		}
		canvas.drawLine(leftX, topY, leftX, lineEndY, paint);
		// The horizontal line stays zero-length until lineEndX moves past leftX in the second
		// phase.
		canvas.drawLine(leftX, bottomY, lineEndX, bottomY, paint);

		super.onDraw(canvas);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setListener(AnimationEndListener listener) {
		this.listener = listener;
	}

	/**
	 * Draws the vertical line down, then the horizontal line across, and notifies the listener.
	 */
	public void start() {
		// A zero duration would make the step infinite, so start does nothing.
		if (this.duration == 0) {
			return;
		}
		animating = true;
		this.lineEndY = topY;
		this.lineEndX = leftX;
		long value = this.duration / 2;
		// Both phases use the same step, which comes from the height. With duration 2000 and a
		// height of 600: value = 1000, so 1000/100 = 10 and step = (500-100)/10/2 = 20 px. That
		// gives 20 ticks of 50 ms, about 1000 ms for the vertical line.
		float step = (bottomY - topY) / (value / 100) / 2.0f;
		// Cancelling any earlier timer and task keeps a restart from running two tasks at once.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer thread, so it uses postInvalidate rather than invalidate;
				// the listener is also called on this thread.
				if (LockAnimationView.this.lineEndY < LockAnimationView.this.bottomY) {
					LockAnimationView.this.lineEndY += step;
					if (LockAnimationView.this.lineEndY > LockAnimationView.this.bottomY) {
						LockAnimationView.this.lineEndY = LockAnimationView.this.bottomY;
					}
					LockAnimationView.this.postInvalidate();
				} else if (LockAnimationView.this.lineEndX < LockAnimationView.this.rightX) {
					if (!sleepDone) {
						// Blocks the timer thread to pause between the two lines.
						SystemClock.sleep(100);
						sleepDone = true;
					}
					LockAnimationView.this.lineEndX += step;
					if (LockAnimationView.this.lineEndX > LockAnimationView.this.rightX) {
						LockAnimationView.this.lineEndX = LockAnimationView.this.rightX;
					}
					LockAnimationView.this.postInvalidate();
				} else {
					if (LockAnimationView.this.listener != null) {
						LockAnimationView.this.listener.onAnimationEndListener();
					}
					// The task cancels its own timer, so it does not run again.
					timer.cancel();
					timer = null;
					LockAnimationView.this.timerTask.cancel();
					LockAnimationView.this.timerTask = null;
					animating = false;
				}
			}
		};

		timer = new Timer();
		// Starts at once and repeats every 50 ms.
		timer.schedule(timerTask, 0, 50);
	}

	private TimerTask timerTask;

}
