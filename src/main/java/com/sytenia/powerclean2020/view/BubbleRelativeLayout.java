/*
 * Draws a speech-bubble background behind a RelativeLayout's children: a rounded rectangle inset
 * by arrowSize on every side, plus a triangular arrow whose tip touches one chosen edge. Sizes,
 * colour, stroke and corner radius are static fields, so attributes read by any instance overwrite
 * the values every instance then draws with. readAttributes sets up the paints, the arrow shape
 * and the padding once. onDraw rebuilds the outline on each draw, fills it with the shadowed fill
 * paint, then paints a slightly shrunk white copy on top so a thin rim of the first fill shows.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sytenia.powerclean2020.R;

public class BubbleRelativeLayout extends RelativeLayout {


    public enum ArrowSide {TOP, LEFT, RIGHT, BOTTOM, NONE}

    public static int arrowSize = 30;
    public static int bubblePadding = 30;

    public static float strokeWidth = 2;
    public static float cornerRadius = 8;
    public static int bubbleColor = Color.argb(100, 0, 0, 0);

    /**
     * Minimum distance of the arrow tip from the ends of its edge: arrowSize + bubblePadding, 60
     * px with the defaults. readAttributes recomputes it after reading either value.
     */
    public static float totalInset = arrowSize + bubblePadding;

    private Paint gradientPaint = null;
    private final Path bubblePath = new Path();
    private final Path arrowPath = new Path();
    private final Paint fillPaint = new Paint(Paint.DITHER_FLAG);
    /**
     * Requested arrow position along its edge. arrowMatrix takes the larger of this and
     * totalInset, so values below totalInset, including the 0.75 default, have no effect.
     */
    private float arrowMinOffset = 0.75F;
    private ArrowSide arrowSide = ArrowSide.LEFT;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layout skips onDraw unless told otherwise, and the bubble is drawn there.
        setWillNotDraw(false);
        this.readAttributes(context, attrs);

    }

    /**
     * Places the left-pointing arrow from buildArrowPath: the rotation turns the tip toward the
     * chosen edge, and the translation puts the tip on that edge, clamped to stay totalInset from
     * the far end. For a 400×300 canvas with totalInset 60, TOP puts the tip at (60, 0), RIGHT at
     * (400, 60), BOTTOM at (60, 300), and LEFT and NONE at (0, 60).
     */
    private Matrix arrowMatrix(float x, float y) {
        float offset1 = Math.max(this.arrowMinOffset, totalInset);
        float offset2 = Math.min(offset1, y - totalInset);
        Matrix mt = new Matrix();

        switch (arrowSide) {
            case TOP:
                offset2 = 0;
                offset1 = Math.min(offset1, x - totalInset);
                mt.postRotate(90);
                break;

            case RIGHT:
                offset2 = Math.min(offset1, y - totalInset);
                offset1 = x;
                mt.postRotate(180);
                break;

            case BOTTOM:
                offset2 = y;
                offset1 = Math.min(offset1, x - totalInset);
                mt.postRotate(270);
                break;

            default:
                offset1 = 0;
                break;
        }

        mt.postTranslate(offset1, offset2);

        return mt;
    }

    /**
     * Builds a triangle with its tip at the origin pointing left and its base 1.5·arrowSize to the
     * right. Because the body starts arrowSize in, the base overlaps the body by half an arrowSize
     * (15 px by default), so the two shapes join.
     */
    private void buildArrowPath() {
        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(arrowSize * 1.5f, -arrowSize / 1.5f);
        arrowPath.lineTo(arrowSize * 1.5f, arrowSize / 1.5f);
        arrowPath.close();
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        if (attrs != null) {
            // Reads styleable indices 0 colour, 1 arrow size, 2 stroke width, 3 corner radius and
            // 4 padding; missing ones keep the current static values.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.bubble);
            try {
                arrowSize = a.getDimensionPixelSize(1, arrowSize);
                bubbleColor = a.getInt(0, bubbleColor);
                bubblePadding = a.getDimensionPixelSize(4, bubblePadding);
                totalInset = arrowSize + bubblePadding;
                strokeWidth = a.getFloat(2, strokeWidth);
                cornerRadius = a.getFloat(3, cornerRadius);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
        fillPaint.setColor(BubbleRelativeLayout.bubbleColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.BUTT);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(BubbleRelativeLayout.strokeWidth);
        fillPaint.setStrokeJoin(Paint.Join.MITER);
        fillPaint.setPathEffect(new CornerPathEffect(BubbleRelativeLayout.cornerRadius));

        // setShadowLayer on shapes is rendered only by software drawing on older API levels, hence
        // the software layer. The second call below replaces the layer paint with gradientPaint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);
        }

        // The copy is made before the shadow is set, so the white overlay shares the corner effect
        // but casts no shadow; its gradient runs from white to white.
        gradientPaint = new Paint(fillPaint);
        gradientPaint.setColor(Color.WHITE);
        gradientPaint.setShader(
                new LinearGradient(100, 0, 100, 200,
                        Color.WHITE,
                        Color.WHITE,
                        Shader.TileMode.CLAMP)
        );

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, gradientPaint);
        }

        fillPaint.setShadowLayer(2.0f, 2.0f, 5.0f, bubbleColor);
        buildArrowPath();

        // Padding of arrowSize on each side keeps children inside the rounded body, which is inset
        // by the same amount.
        setPadding(arrowSize, arrowSize, arrowSize, arrowSize);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float x = canvas.getWidth();
        final float y = canvas.getHeight();

        bubblePath.rewind();
        final RectF insetRectF = new RectF(BubbleRelativeLayout.arrowSize, BubbleRelativeLayout.arrowSize, x - BubbleRelativeLayout.arrowSize, y - BubbleRelativeLayout.arrowSize);
        bubblePath.addRoundRect(insetRectF, BubbleRelativeLayout.cornerRadius, BubbleRelativeLayout.cornerRadius, Path.Direction.CW);
        bubblePath.addPath(arrowPath, arrowMatrix(x, y));

        canvas.drawPath(bubblePath, fillPaint);
        // Shrinks the overlay about the centre by strokeWidth in total per axis. At 400 px wide
        // with stroke 2 the scale is 0.995, leaving a 1 px rim of the first fill on each side.
        canvas.scale((x - BubbleRelativeLayout.strokeWidth) / x, (y - BubbleRelativeLayout.strokeWidth) / y, x / 2, y / 2);
        canvas.drawPath(bubblePath, gradientPaint);


    }

    /**
     * Stores the side and offset without invalidating, so they appear on the next redraw.
     */
    public void setBubbleParams(ArrowSide arrowSide, float arrowMinOffset) {
        this.arrowMinOffset = arrowMinOffset;
        this.arrowSide = arrowSide;
    }
}
