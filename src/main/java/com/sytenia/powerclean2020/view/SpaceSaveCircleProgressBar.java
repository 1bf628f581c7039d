/*
 * Draws a ring chart of storage use: a background ring, then five colored arcs, one per category,
 * laid end to end from startAngle. The XML constructor reads the counts and colors from styled
 * attributes, and setters change them later, most of them calling invalidate so onDraw repaints.
 * onDraw fits a square as wide as the view, moves it down when the view is taller, and turns each
 * count into an angle as count / maxProgress * sweepAngle. One Paint and one RectF are fields
 * reused by every draw, so each drawing step must set the paint state it needs.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sytenia.powerclean2020.R;

public class SpaceSaveCircleProgressBar extends View {
	// attribute =================================================================
	private float barTextSize = 1.01F;

	/**
	 * Denominator for every arc angle; a category whose count equals it spans the whole
	 * sweepAngle.
	 */
	private long maxProgress = 100;
	private long progress = 80;
	private long apkProgress = 15;
	private long pictureProgress = 20;
	private long cacheProgress = 15;
	private long appProgress = 25;
	private long otherProgress = 15;
	/**
	 * Stroke width in pixels of the colored arcs; it also sets how far arcRect is inset. The
	 * constructor replaces this, the background width, the counts and the colors with attribute
	 * values.
	 */
	private float circleWidth = 6;
	private float bgCircleWidth = 4;

	private int apkColor = Color.GREEN;
	private int cacheColor = Color.RED;
	private int pictureColor = Color.YELLOW;
	private int appColor = Color.BLUE;
	private int otherColor = Color.GRAY;
	private int circleBgColor = Color.TRANSPARENT;
	private int circlePaintColor = Color.rgb(40, 130, 250);
	private int circleProgressBgColor = Color.rgb(220, 220, 220);

	private int centerColor = Color.TRANSPARENT;
	private boolean drawCircleBG = true;

	/**
	 * Angles follow Canvas.drawArc, in degrees clockwise from three o'clock, so 270 starts the
	 * ring at twelve o'clock and 360 closes it.
	 */
	private float startAngle = 270;
	private float sweepAngle = 360;
	private float extraRadius = 0;

	/**
	 * Reused by every onDraw call, with its bounds recomputed at the start of each draw.
	 */
	RectF arcRect = new RectF();
	Paint paint = new Paint();

	// construction =================================================================
	public SpaceSaveCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The integer indices below are positions in the SpaceSaveCircleProgressBar styleable
		// array, so reordering that declaration changes which attribute each field receives;
		// counts default to 0 when an attribute is absent.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SpaceSaveCircleProgressBar);
		maxProgress = typedArray.getInt(0, 100);
		// getDimension converts the attribute to pixels; the fallbacks 16 and 12 are already
		// pixels.
		circleWidth = typedArray.getDimension(11, 16);
		bgCircleWidth = typedArray.getDimension(12, 12);
		apkProgress = typedArray.getInt(1, 0);
		cacheProgress = typedArray.getInt(3, 0);
		pictureProgress = typedArray.getInt(2, 0);
		appProgress = typedArray.getInt(4, 0);
		otherProgress = typedArray.getInt(5, 0);
		apkColor = typedArray.getColor(6, getResources().getColor(R.color.safe_green_color));
		cacheColor = typedArray.getColor(8, getResources().getColor(R.color.danger_red_color));
		pictureColor = typedArray.getColor(7, getResources().getColor(R.color.warning_orange_color));
		appColor = typedArray.getColor(9, getResources().getColor(R.color.theme_color));
		otherColor = typedArray.getColor(10, getResources().getColor(R.color.gray));
		// Returns the TypedArray to the shared pool; it must not be read after this.
		typedArray.recycle();
	}

	// getter ==================================================================
	public int getApkColor() {
		return apkColor;
	}

	public long getApkProgress() {
		return apkProgress;
	}

	public int getAppColor() {
		return appColor;
	}

	public long getAppProgress() {
		return appProgress;
	}

	public float getBarTextSize() {
		return barTextSize;
	}

	public int getCacheColor() {
		return cacheColor;
	}

	public long getCacheProgress() {
		return cacheProgress;
	}

	public int getCircleBgColor() {
		return circleBgColor;
	}

	public int getCirclePaintColor() {
		return circlePaintColor;
	}

	public int getCircleProgressBgColor() {
		return circleProgressBgColor;
	}

	public long getMaxProgress() {
		return maxProgress;
	}

	public int getOtherColor() {
		return otherColor;
	}

	public long getOtherProgress() {
		return otherProgress;
	}

	public int getPictureColor() {
		return pictureColor;
	}

	public long getPictureProgress() {
		return pictureProgress;
	}

	public long getProgress() {
		return progress;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public float getSweepAngle() {
		return sweepAngle;
	}

	// method =======================================================================
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * 计算圆心坐标 根据控件大小设定
		 */
		float width = getWidth();
		float height = getHeight();
		float yTop = 0;// 圆心Y轴起始点
		if (height > width) {
			// Places the ring two fifths of the way down the spare height: a 200 by 300 view gives
			// yTop = (300 - 200) * 2 / 5 = 40.
			yTop = (height - width) * 2 / 5;
		}
		// the circle's height follows the view's width
		if (width != height) {
			// From here the ring always uses a width by width square, so in a view wider than tall
			// the square's bottom lies below the view.
			height = width;
		}
		// The draw filter sets anti-aliasing and bitmap filtering on every paint drawn through
		// this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// Fills the whole canvas first; with the default transparent color the ring draws straight
		// over the parent.
		canvas.drawColor(circleBgColor);

		// 圆圈上下左右边距
		arcRect.left = circleWidth / 2;
		arcRect.top = circleWidth / 2 + yTop;
		arcRect.right = width - circleWidth / 2;
		arcRect.bottom = height - circleWidth / 2 + yTop;

		/**
		 * 圆圈内绘制圆心
		 */
		if (drawCircleBG) {
			// Adding circleWidth undoes the inset, so these reduce to cx = width / 2, cy = width /
			// 2 + yTop and radius = (width + extraRadius) / 2; width 200 and yTop 40 give centre
			// (100, 140) and radius 100.
			float cx = (arcRect.right - arcRect.left + circleWidth) / 2;
			float cy = (arcRect.bottom - arcRect.top + circleWidth) / 2 + yTop;
			float radius = (arcRect.right - arcRect.left + circleWidth + extraRadius) / 2;
			paint.setStrokeWidth(0);
			// FILL_AND_STROKE with stroke width 0 gives a solid disc.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(centerColor);
			canvas.drawCircle(cx, cy, radius, paint);
		}
		/**
		 * 绘制圆圈背景
		 */
		paint.setStrokeWidth(bgCircleWidth);
		// The colored arcs below never set the style and rely on this STROKE; drawing them before
		// this line would use the centre disc's fill style.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(circleProgressBgColor);
		// useCenter false draws only the arc outline, not a wedge to the centre.
		canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);

		/**
		 * 绘制圆圈进度
		 */
		float extraAngle = 0;
		paint.setStrokeWidth(circleWidth);
		paint.setColor(apkColor);
		// The float cast keeps the division fractional; long division would turn 15 / 100 into 0.
		canvas.drawArc(arcRect, 0 + startAngle + extraAngle, ((float) apkProgress / maxProgress) * sweepAngle, false, paint);
		extraAngle += ((float) apkProgress) / maxProgress * sweepAngle;

		// Segments go in the order apk, picture, app, cache, other, which differs from the order
		// the constructor reads them; this order fixes their places around the ring.
		paint.setColor(pictureColor);
		canvas.drawArc(arcRect, 0 + startAngle + extraAngle, ((float) pictureProgress / maxProgress) * sweepAngle, false, paint);
		extraAngle += ((float) pictureProgress) / maxProgress * sweepAngle;

		paint.setColor(appColor);
		canvas.drawArc(arcRect, 0 + startAngle + extraAngle, ((float) appProgress / maxProgress) * sweepAngle, false, paint);
		extraAngle += ((float) appProgress) / maxProgress * sweepAngle;

		paint.setColor(cacheColor);
		canvas.drawArc(arcRect, 0 + startAngle + extraAngle, ((float) cacheProgress / maxProgress) * sweepAngle, false, paint);
		extraAngle += ((float) cacheProgress) / maxProgress * sweepAngle;

		paint.setColor(otherColor);
		canvas.drawArc(arcRect, 0 + startAngle + extraAngle, ((float) otherProgress / maxProgress) * sweepAngle, false, paint);
		extraAngle += ((float) otherProgress) / maxProgress * sweepAngle;

	}

	public void setApkColor(int apkColor) {
		this.apkColor = apkColor;
		invalidate();
	}

	public void setApkProgress(long apkProgress) {
		this.apkProgress = apkProgress;
		invalidate();
	}

	public void setAppColor(int appColor) {
		this.appColor = appColor;
		invalidate();
	}

	public void setAppProgress(long appProgress) {
		this.appProgress = appProgress;
		invalidate();
	}

	/**
	 * The int width is stored as the float stroke of the background ring.
	 */
	public void setBGCircleWidth(int bgCircleWidth) {
		this.bgCircleWidth = bgCircleWidth;
		invalidate();
	}

	public void setBarTextSize(float barTextSize) {
		this.barTextSize = barTextSize;
	}

	public void setCacheColor(int cacheColor) {
		this.cacheColor = cacheColor;
		invalidate();
	}

	public void setCacheProgress(long cacheProgress) {
		this.cacheProgress = cacheProgress;
		invalidate();
	}

	/**
	 * This setter does not call invalidate, so the change shows only at the next redraw caused
	 * elsewhere; the same holds for each setter here without invalidate.
	 */
	public void setCircleBgColor(int circleBgColor) {
		this.circleBgColor = circleBgColor;
	}

	public void setCirclePaintColor(int centerPaintColor) {
		this.circlePaintColor = centerPaintColor;
	}

	public void setCircleProgressBgColor(int barPaintColor) {
		this.circleProgressBgColor = barPaintColor;
	}

	public void setCircleWidth(float barWidth) {
		this.circleWidth = barWidth;
		invalidate();
	}

	public void setDrawCircleBG(boolean drawCenterCircle) {
		this.drawCircleBG = drawCenterCircle;
	}

	public void setMaxProgress(long maxProgress) {
		// The new maximum rescales every arc at the next draw and becomes the clamp limit in
		// setProgressNotInUiThread.
		this.maxProgress = maxProgress;
	}

	public void setOtherColor(int otherColor) {
		this.otherColor = otherColor;
		invalidate();
	}

	public void setOtherProgress(long otherProgress) {
		this.otherProgress = otherProgress;
		invalidate();
	}

	public void setPictureColor(int pictureColor) {
		this.pictureColor = pictureColor;
		invalidate();
	}

	public void setPictureProgress(long pictureProgress) {
		this.pictureProgress = pictureProgress;
		invalidate();
	}

	public void setProgress(long progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * Uses postInvalidate, which may be called from a non-UI thread. Negative values throw and
	 * values above maxProgress are clamped, so 150 with a maximum of 100 stores 100.
	 */
	public void setProgressNotInUiThread(long progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		if (progress <= maxProgress) {
			this.progress = progress;
			postInvalidate();
		}

	}

	/**
	 * Takes effect at the next draw, in the drawArc degrees described at the field.
	 */
	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}
}
