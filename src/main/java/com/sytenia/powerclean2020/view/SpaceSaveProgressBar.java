/*
 * Draws a horizontal bar: a background rectangle over the whole view, then a left-aligned
 * rectangle progress / maxProgress of the view's width, shaded by a linear gradient of one color
 * from transparent to opaque.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sytenia.powerclean2020.R;

public class SpaceSaveProgressBar extends View {
	private int maxProgress = 100;
	private int progress = 00;
	private int reservedC;
	private int reservedD;

	public SpaceSaveProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the CircleProgressBar styleable: index 0 for the maximum, index 1 for the
		// progress.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		maxProgress = typedArray.getInt(0, 100);
		progress = typedArray.getInt(1, 0);
		typedArray.recycle();
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		RectF rectF = new RectF(0f, 0f, width, height);
		Paint paint1 = new Paint();
		paint1.setColor(getResources().getColor(R.color.backgorund_third_level_color));
		canvas.drawRect(rectF, paint1);
		int a = 0;
		int r = 60;
		int g = 130;
		int b = 220;
		// Both ends share one RGB and differ only in alpha, so the fill fades in from its left
		// edge.
		int startColor = Color.argb(a, r, g, b);
		int endColor = Color.argb(255, r, g, b);
		// The gradient runs from the top-left corner to the bottom-right corner of the filled
		// part; width is a float, so progress 30, max 100 and width 400 give a fill 120 px wide.
		LinearGradient lg = new LinearGradient(0, 0, progress * width / maxProgress, height, startColor, endColor, Shader.TileMode.MIRROR);
		Paint paint = new Paint();
		paint.setShader(lg);
		canvas.drawRect(new RectF(0, 0, progress * width / maxProgress, height), paint);
	}


	/**
	 * Does not redraw; the new maximum applies at the next draw.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}


	public void setProgress(int progress) {
		// Values above maxProgress are ignored rather than clamped, and the old progress stays.
		if (progress <= maxProgress) {
			this.progress = progress;
			invalidate();
		}
	}
}
