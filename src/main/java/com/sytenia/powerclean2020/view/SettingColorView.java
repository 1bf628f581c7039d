/*
 * Fills the whole view with a single-colour rounded rectangle, blue by default, whose colour
 * callers can change at runtime.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DisplayUtils;

public class SettingColorView extends View {

	private  Paint paint;
	private int cornerRadius;

	public SettingColorView(Context context) {
		this(context, null);
	}

	public SettingColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff3285c8);
		// The corner radius is computed once here via DisplayUtils.dpToPx(2, ...) and stays fixed
		// afterwards.
		cornerRadius = DisplayUtils.dpToPx(2, getResources());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, paint);
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		// Invalidating makes the new colour appear on the next draw.
		invalidate();
	}

}
