/*
 * A row of tab labels with a theme-colored underline that follows a paging position. After
 * inflation, onFinishInflate sizes each child to a share of the screen width, tags it with its
 * index and routes its clicks through TabClickListener. That listener forwards the index to the
 * registered OnTabClickListener and recolors the tabs. setIndext moves the underline and scrolls
 * the row as the page offset changes, using the width and itemWidth cached by onWindowFocusChanged
 * or on its own first call, and dispatchDraw paints the underline at scrollOffset.
 */
package com.sytenia.powerclean2020.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScreenUtils;
import unnamed.DisplayUtils;
import unnamed.ThemeUtil;

public class DeviceInfoIndicator extends LinearLayout {

	private Paint linePaint;
	/**
	 * Horizontal position of the underline in pixels: the position plus its fraction, times
	 * itemWidth.
	 */
	private int scrollOffset;
	private int width,height;
	private int itemWidth;
	private int visibleCount;
	private List<TextView> tabViews;

	private TabClickListener clickListener;
	private Context context;
	private OnTabClickListener listener;
	private int lineMargin;

	/**
	 * True only when every child turned out to be a TextView during onFinishInflate.
	 */
	private boolean initialized;

	public DeviceInfoIndicator(Context context) {
		this(context, null);
	}

	public DeviceInfoIndicator(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public DeviceInfoIndicator(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		this.context = context;
		initView(context, attributeSet);
	}

	private void initView(Context context, AttributeSet attributeSet) {

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);

		linePaint.setColor(ThemeUtil.getThemColor());
		linePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 3));

		lineMargin = DisplayUtils.dpToPx(context, 2);

		TypedArray typedArray = this.getContext().obtainStyledAttributes(attributeSet, R.styleable.DeviceInfoIndicator);
		// Attribute index 0 holds how many tabs fit on screen; the default is 3, and negative
		// values also fall back to 3.
		visibleCount = typedArray.getInteger(0, 3);
		if (visibleCount < 0) {
			visibleCount = 3;
		}
		typedArray.recycle();

		tabViews = new ArrayList<>();
		clickListener = new TabClickListener();
	}

	private int getScreenWidth() {
		int i = 0;
		try {
			// Element 0 of the ScreenUtils.getScreen result is used as the width; if the context
			// is not an Activity or the call throws, the width stays 0.
			i = ScreenUtils.getScreen((Activity) context)[0];
		} catch (Exception exception) {
		}
		return i;

	}

	class TabClickListener implements View.OnClickListener {

		private TabClickListener() {
		}

		@Override
		public void onClick(View view) {
			// The tag is the child index set in onFinishInflate; setOnClickTextListener has to run
			// before the first click, because listener is used without a null check.
			int i = (Integer) view.getTag();
			listener.changeViewPager(i);
			setTextColor(i);
		}
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The line is drawn after the children so it sits on top of them; it spans one itemWidth,
		// lies 2dp above the bottom edge and is shifted right by scrollOffset.
		canvas.save();
		canvas.translate(scrollOffset, 0);
		canvas.drawLine(0, height - lineMargin, itemWidth, height - lineMargin, linePaint);
		canvas.restore();
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		int childCount = getChildCount();
		initialized = true;
		if (childCount != 0) {
			for (int i = 0; i < childCount; i++) {
				try {
					TextView tv = (TextView) getChildAt(i);
					LayoutParams layoutParams = (LayoutParams) tv.getLayoutParams();
					layoutParams.weight = 0;
					// Each tab gets the screen width divided by visibleCount, with its weight
					// cleared; for example, 1080 px and 3 tabs give 360 px each.
					layoutParams.width = getScreenWidth() / visibleCount;
					tv.setLayoutParams(layoutParams);
					tv.setTag(i);
					tv.setOnClickListener(clickListener);
					tabViews.add(tv);
				} catch (Exception e) {
					initialized = false;
					View tempView = getChildAt(i);
					LayoutParams tempLayoutParams = (LayoutParams) tempView.getLayoutParams();
					tempLayoutParams.weight = 0;
					tempLayoutParams.width = getScreenWidth() / visibleCount;
					tempView.setLayoutParams(tempLayoutParams);
					tempView.setTag(i);
					tempView.setOnClickListener(clickListener);
				}
			}

			// The first tab is highlighted only when all children are TextViews and there is more
			// than one of them.
			if (initialized && tabViews.size() > 1) {
				TextView tempTextView = tabViews.get(0);
				tempTextView.setTextColor(ThemeUtil.getThemColor());
			}
		}
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Caches the laid-out size for drawing and for setIndext; for example, a width of 1080
		// with 3 visible tabs gives an itemWidth of 360.
		width = getWidth();
		height = getHeight();
		itemWidth = width / visibleCount;
		invalidate();
	}

	public void setIndext(int position, float offsetPercent) {
		if (width == 0) {
			width = getWidth();
			itemWidth = width / visibleCount;
		}

		scrollOffset = (int) ((position + offsetPercent) * itemWidth);

		// The row scrolls only while moving toward tabs beyond the visible ones. With visibleCount
		// 3, position 1 and offset 0.5, there must be more than 3 children, and the row scrolls to
		// (1-1)*360+180 = 180. Position 2 is excluded.
		if (position >= (visibleCount - 2) && offsetPercent > 0 && getChildCount() > visibleCount && position != (visibleCount - 1)) {
			if (visibleCount != 1) {
				scrollTo((position - (visibleCount - 2)) * itemWidth + (int) (itemWidth * offsetPercent), 0);
			} else {
				scrollTo(position * itemWidth + (int) (itemWidth * offsetPercent), 0);
			}
		}

		invalidate();
	}

	public void setOnClickTextListener(OnTabClickListener onTabClickListener) {
		listener = onTabClickListener;
	}

	/**
	 * Colors the tab at index with the theme color and every other tab with the disabled text
	 * color; an index outside the list leaves all tabs in the disabled color.
	 */
	public void setTextColor(int index) {
		if (initialized || context != null) {
			for (int i = 0; i < tabViews.size(); i++) {
				if (i == index) {
					tabViews.get(i).setTextColor(ThemeUtil.getThemColor());
				} else {
					tabViews.get(i).setTextColor(getResources().getColor(R.color.text_disable_color));
				}
			}
		}
	}

	/**
	 * Receives the index of the clicked tab from TabClickListener.
	 */
	public interface OnTabClickListener {
		public void changeViewPager(int position);
	}
}
