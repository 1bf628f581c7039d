/*
 * Base custom View that reads the screen density from the default display and prepares an
 * anti-aliased white paint in each constructor. It records the measured width and height on every
 * measure pass so subclasses can draw with them.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class BaseView extends View {

	protected Paint paint;
	protected float viewWidth, viewHeight;
	protected float density;

	public BaseView(Context context) {
		super(context);
		initPaint(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	private void initPaint(Context context) {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// super.onMeasure must run first so that getMeasuredWidth and getMeasuredHeight return
		// this pass's values.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}

}
