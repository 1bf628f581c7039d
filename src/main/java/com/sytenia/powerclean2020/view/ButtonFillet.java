/*
 * A TextView that paints its own background shape underneath the text: a rounded or square
 * rectangle, filled or outlined. The normal colour comes from attributes or setBackgroundColor,
 * and shadeColor derives a pressed shade from it each time it is set. While the view is enabled,
 * touch events swap the paint between the two colours. setClickEnabled switches the fill and text
 * to fixed disabled colours and back.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import unnamed.DisplayUtils;
import unnamed.ThemeUtil;

public class ButtonFillet extends TextView {
    private Context context;
    private Paint fillPaint;
    private float cornerRadius;
    private boolean rounded;
    private int viewWidth;
    private int viewHeight;
    private int normalColor;
    private int pressedColor;
    private int baseColor;

    public ButtonFillet(Context context) {
        this(context, null);
    }

    public ButtonFillet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonFillet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Derives the pressed colour through ThemeUtil.multipleColor with baseColor at weight 0.1.
     * Opaque colours go in directly; others have their alpha removed first, and the alpha is
     * passed separately, both as a 0–1 fraction and as 0–255. Any exception leaves the colour
     * unchanged, so the pressed state then matches the normal one.
     */
    private int shadeColor(int color) {
        try{
            int iAlpha = Color.alpha(color);
            if(iAlpha == 255)
            {
                color = ThemeUtil.multipleColor(color, 1f, baseColor, 0.1f);
            }else{
                color = ThemeUtil.multipleColor(ThemeUtil.getEliminateAlphaColor(color), (float)iAlpha / 255, baseColor, 0.1f, iAlpha);
            }

        }catch(Exception e){
        }
       return color;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // baseColor has to be set before shadeColor runs further down.
        baseColor = context.getResources().getColor(R.color.black);
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.ButtonFillet);
        // Styleable indices: 0 rounded (default true), 1 corner radius in dp (default 4), 2 filled
        // rather than outlined (default true), 3 colour.
        rounded = a.getBoolean(0, true);
        cornerRadius = DisplayUtils.dpToPx(context, a.getInteger(1, 4));
        // getResourceId returns the -1 default when attribute 3 is a literal colour rather than a
        // reference, and that colour is read with getColor. A reference is resolved through
        // resources. With neither, the theme colour is used.
        int colorId = a.getResourceId(3, -1);
        if(colorId == -1){
            normalColor = a.getColor(3, ThemeUtil.getThemColor());
        }else{
            normalColor = getResources().getColor(colorId);
        }
        pressedColor = shadeColor(normalColor);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(normalColor);
        fillPaint.setStyle(a.getBoolean(2, true) ? Style.FILL : Style.STROKE);
        // Stroke width matters only for the outlined style.
        fillPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2));
        a.recycle();
        invalidate();
    }

    private void setFillet(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    private void setPaintFill(boolean fill) {
        fillPaint.setStyle(fill ? Style.FILL : Style.STROKE);
        invalidate();
    }

    /**
     * The radius is given in dp and converted to pixels the same way as the attribute value.
     */
    private void setRadius(int radius) {
        cornerRadius = DisplayUtils.dpToPx(context, radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Size is cached and refreshed whenever the view's current width or height differs from
        // it.
        if(viewWidth != getWidth() || viewHeight != getHeight()){
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        // The shape is drawn before super.onDraw so the text is painted over it.
        if(rounded){
            canvas.drawRoundRect(new RectF(0f, 0f, viewWidth, viewHeight),
                    cornerRadius, cornerRadius, fillPaint);
        } else {
            canvas.drawRect(0f, 0f, viewWidth, viewHeight, fillPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Press shows the derived shade, and release or cancel restores the normal colour.
        // super.onTouchEvent always runs, so click handling and the return value stay TextView's.
        if(isEnabled()){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    fillPaint.setColor(pressedColor);
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    fillPaint.setColor(normalColor);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    fillPaint.setColor(normalColor);
                    invalidate();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Refreshes the cached size used by onDraw when window visibility changes.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Does not forward to TextView, so no background drawable is set. The colour becomes the new
     * normal fill, and its pressed shade is recomputed.
     */
    @Override
    public void setBackgroundColor(int color) {
        normalColor = color;
        pressedColor = shadeColor(color);
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Disabling recolours the fill and text with fixed resources. Enabling restores the stored
     * normal fill and forces white text, replacing any other text colour set earlier.
     */
    public void setClickEnabled(boolean enabled){
        setEnabled(enabled);
        if(context != null){
            if(enabled){
                fillPaint.setColor(normalColor);
                setTextColor(context.getResources().getColor(R.color.white));
            }else{
                fillPaint.setColor(context.getResources().getColor(R.color.dialog_cancel_button_color));
                setTextColor(context.getResources().getColor(R.color.text_disable_color));
            }
            invalidate();
        }
    }
}
