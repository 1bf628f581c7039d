package com.sytenia.powerclean2020.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.sytenia.powerclean2020.R;

/**
 * An ImageView drawn over a filled circle, with a translucent ring behind it whose radius pulses
 * outward by up to one stroke width.
 */
public class CircleButton extends ImageView {

    private int color = Color.BLACK;
    private int strokeWidth;
    private int centerX;
    private int centerY;
    private int outerRadius;
    private int ringRadius;

    private Paint fillPaint;
    private Paint strokePaint;

    private int shadeColor;
    private float animationProgress;

    private ObjectAnimator progressAnimator;

    public CircleButton(Context context) {
        super(context);
        initView(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Adds fraction to each RGB channel and clamps at 255, keeping alpha. For example, (200, 250,
     * 100) plus 10 gives (210, 255, 110).
     */
    private int lightenColor(int color, int fraction) {
        return Color.argb(Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + fraction),
                Math.min(255, Color.green(color) + fraction),
                Math.min(255, Color.blue(color) + fraction));
    }

    private void startAnimation() {
        // Runs from the current progress up to strokeWidth, so the ring never grows more than one
        // stroke width past ringRadius.
        progressAnimator.setFloatValues(animationProgress, strokeWidth);
        progressAnimator.start();
    }

    private void initView(Context context, AttributeSet attrs) {

        color = Color.BLACK;
        this.setFocusable(true);

        // Programmatically set the scale type
        setScaleType(ScaleType.CENTER_INSIDE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Retrieves a stroke width of 4dp (this will be our fallback.
        // It's only used when the stroke width attribute is not set.
        float strokeWidthInDp = 4;
        // Converts 4dp to pixels for the screen density, so 4dp at density 2.0 becomes 8px. The
        // int cast truncates fractional pixels.
        strokeWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                strokeWidthInDp,
                getResources().getDisplayMetrics());

        if (attrs != null) {
            // Obtain the styled attributes.
            TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);

            // Retrieve the color, black if none is supplied
            color = attributeArray.getColor(0, Color.BLACK);

            // Falls back to the density-scaled 4dp value computed above.
            strokeWidth = (int) attributeArray.getDimension(
                    1,
                    strokeWidth);

            // Every read from the TypedArray must happen before this recycle.
            attributeArray.recycle();
        }

        // This must come after both paints are created, because it sets their colors.
        setColor(color);

        strokePaint.setStrokeWidth(strokeWidth);

        // The animator calls setAnimationProgress by this property name, so renaming that setter
        // stops the animation. The 0, 0 range is replaced in startAnimation.
        progressAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        progressAnimator.setDuration(500);
        // Five repeats in REVERSE make six 500 ms passes, 3 s in all. An even pass count ends back
        // at the start value.
        progressAnimator.setRepeatCount(5);
        progressAnimator.setRepeatMode(ValueAnimator.REVERSE);
        progressAnimator.setInterpolator(new AccelerateInterpolator());

        startAnimation();
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The ring is drawn first, so the fill circle covers its inner part.
        canvas.drawCircle(centerX, centerY, ringRadius + animationProgress,
                strokePaint);
        canvas.drawCircle(centerX, centerY, outerRadius - strokeWidth,
                fillPaint);

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
        // With w=200, h=160 and strokeWidth=8: outerRadius=80, ringRadius=68, fill radius=72. At
        // full progress the ring's radius is 76 and its stroke spans 72..80, which stays inside
        // the view.
        outerRadius = (Math.min(w, h) / 2);

        // This calculated a radius value that puts the ring in the middle
        // of the border width, it prevents it from drawing outside the view's
        // bounds.
        ringRadius = outerRadius - strokeWidth - (strokeWidth / 2);
    }

    /**
     * This sets the progress and causes onDraw to be triggered.
     * A float value is used because ObjectAnimator requires it.
     *
     * @param _animationProgress An arbitrary float value
     */
    public void setAnimationProgress(float _animationProgress) {
        // The animator calls this on every frame.
        this.animationProgress = _animationProgress;

        // This call is necessary, or else the
        // drawing method won't be triggered.
        invalidate();
    }

    /**
     * Sets the color of this button. This does not need to be called publicly,
     * it is called internally when the color attributes is set.
     *
     * @param _color An int that contains a color.
     */
    public void setColor(int _color) {
        color = _color;

        // Calculate a lighter shade of the base color.
        shadeColor = lightenColor(color, 10);

        fillPaint.setColor(color);

        strokePaint.setColor(color);
        // Alpha is set after setColor because setColor replaces the alpha. 75 of 255 leaves the
        // ring about 29% opaque.
        strokePaint.setAlpha(75);

        // This call is necessary, or else the
        // color won't change at design time.
        invalidate();
    }
}
