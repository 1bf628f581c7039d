/*
 * Draws a history chart of TempTime samples as a filled area under a stroked line, with four
 * labelled rows on the left and five horizontal grid lines. Callers pass samples, a style and a
 * unit flag through setCpuList; styles 0 and 1 plot temperature in °C or °F, and style 2 plots a
 * percentage. setCpuList updates the shared scale and paints, then either redraws at once or runs
 * a one-second animation that grows the curve up from the bottom edge. updateLayout derives pixel
 * scales and gradient shaders from the view size. onDraw walks the samples from newest to oldest,
 * placing them right to left in 288 fixed slots.
 */
package com.sytenia.powerclean2020.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BatteryHelper;
import unnamed.DisplayUtils;
import unnamed.TempTime;

public class BrokenLineView extends View {
    private List<TempTime> samples;
    private Paint linePaint, fillPaint, labelPaint, gridPaint;
    private Paint alertPaint, areaPaint;

    private Shader greenShader;
    private Shader orangeShader;
    private Shader redShader;
    /**
     * Holds 0, 1 or 2 as set by setStyle, which stores any other value as 0; style 2 also forces
     * the 0–100 vertical scale whatever celsius says.
     */
    private int style;
    private int viewHeight;
    private int viewWidth;
    private int chartTop;
    private int chartLeft;
    private int labelOffset;
    private int bottomInset;
    private int strokeWidth;
    private int hairlineWidth;
    private int textSize;
    private float xScale;
    private float yScale;

    /**
     * Minimum span between the first and last sample before a curve is drawn: 2 hours in
     * milliseconds (7,200,000). Shorter histories get only the areaPaint placeholder rectangle.
     */
    private final int timeGapThreshold = 2 * 60 * 60 * 1000;

    private Context context;
    /**
     * Number of horizontal slots across the plot. xScale divides by the literal 288 and the fill
     * closes at slot 287, so those literals must stay equal to this count and to one less than it.
     */
    private final int sampleCount = 288;

    private String unitSuffix;
    private ValueAnimator animator;
    /**
     * Multiplies every plotted height: 0 flattens the curve onto the bottom edge and 1 shows true
     * values. The animator drives it, or setCpuList sets it straight to 1.
     */
    private float animationFraction;
    private boolean celsius;
    private boolean initialized = false;

    public BrokenLineView(Context context) {
        this(context, null);
        context.getFilesDir();
    }

    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Maps a sample value to chart units. Values of zero or below are lifted to 5, so the line
     * never sits on or under the bottom edge. Percentages (style 2) and Celsius pass through, and
     * only the Fahrenheit temperature styles go through BatteryHelper. The gap filler also calls
     * this with 5, so in Fahrenheit mode that placeholder is converted like a real reading.
     */
    private int convertTemp(int temp) {
        if (temp <= 0)
            temp = 5;
        if (celsius || style == 2)
            return temp;
        else
            return BatteryHelper.temperatureConvert2Fahrenheit(temp);
    }

    /**
     * Inserts the number into the percent_sign string resource with String.format, so that
     * resource needs a placeholder that accepts a String.
     */
    private String formatPercent(String value) {
        return String.format(context.getResources()
                .getString(R.string.percent_sign), value);
    }

    /**
     * Converts the dp sizes to pixels and builds the paints once per view. The style's gradient is
     * attached to fillPaint later by setStyle, because the gradient needs the view height.
     */
    private void initPaints() {
        hairlineWidth = DisplayUtils.dpToPx(0.5f, getResources());

        strokeWidth = DisplayUtils.dpToPx(0.5f, getResources());
        textSize = DisplayUtils.dpToPx(10, getResources());

        chartLeft = DisplayUtils.dpToPx(30f, getResources());
        chartTop = DisplayUtils.dpToPx(15, getResources());
        labelOffset = DisplayUtils.dpToPx(10, getResources());
        // The bottom inset equals the top margin, so the value range spans viewHeight minus
        // chartTop: from the top grid line down to the view's bottom edge.
        bottomInset = chartTop;

        fillPaint = new Paint();
        fillPaint.setColor(0xFF00A0E5);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Style.FILL);
        fillPaint.setTextSize(20);

        linePaint = new Paint();
        linePaint.setColor(0xFF00A0E5);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        labelPaint = new Paint();
        labelPaint.setColor(0xFF8791A0);
        labelPaint.setTextSize(textSize);
        labelPaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setColor(0x1A8791A0);
        gridPaint.setStrokeWidth(hairlineWidth);
        gridPaint.setAntiAlias(true);

        alertPaint = new Paint();
        alertPaint.setAntiAlias(true);
        alertPaint.setStrokeWidth(hairlineWidth * 2);
        alertPaint.setColor(0xFFEEEFF1);

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setStyle(Style.FILL);
        areaPaint.setColor(0x33D8D8D8);

        samples = new ArrayList<TempTime>();
        // Each frame stores the 0–1 progress and invalidates, so onDraw re-runs for about 1000 ms
        // and the curve rises with it.
        animator = ValueAnimator.ofFloat(0, 1.0f).setDuration(1000);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationFraction = animation.getAnimatedFraction();
                invalidate();
            }
        });

        celsius = true; // default

    }

    /**
     * Derives pixel scales from the current size. Vertically, the Fahrenheit temperature styles
     * map 200 units onto the plot height and all others map 100; a 215 px height with a 15 px
     * inset gives 2 px per °C or 1 px per °F. Horizontally, each of the 288 slots gets (width −
     * chartLeft)/288 px, so 318 px wide with a 30 px left margin gives 1 px per slot.
     */
    private void updateLayout() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        if (!celsius && style != 2) {
            yScale = ((viewHeight) - bottomInset) / 200f;
        } else {
            yScale = ((viewHeight) - bottomInset) / 100f;
        }

        xScale = ((viewWidth) - chartLeft) / 288f;

        // Each shader is built only once, the first time a non-zero width is seen, using the
        // height at that moment; later size changes keep that gradient.
        if (greenShader == null && viewWidth != 0) {
            greenShader = new LinearGradient(0, 0, 0, viewHeight,
                    new int[]{0xFF00A0E5, 0x1000A0E5},
                    null, Shader.TileMode.CLAMP);
        }
        if (orangeShader == null && viewWidth != 0) {
            orangeShader = new LinearGradient(0, 0, 0, viewHeight,
                    new int[]{0xFF32BD1E, 0x1032BD1E},
                    null, Shader.TileMode.CLAMP);
        }
        if (redShader == null && viewWidth != 0) {
            redShader = new LinearGradient(0, 0, 0, viewHeight,
                    new int[]{0xFFF5921D, 0x10F5921D},
                    null, Shader.TileMode.CLAMP);
        }
        // Re-applies the current style so fillPaint picks up the shader just built. setStyle may
        // already have run from setCpuList while the shaders were still null.
        setStyle(style);
    }

    /**
     * Chooses the fill gradient and line colour for a style; the line colour equals the first
     * colour of that style's gradient. Unknown values fall back to style 0 rather than keeping the
     * previous style.
     */
    private void setStyle(int sty) {
        switch (sty) {
            case 0:
                style = sty;
                fillPaint.setShader(greenShader);
                linePaint.setColor(0xFF00A0E5);
                linePaint.setStyle(Style.STROKE);
                break;
            case 1:
                style = sty;
                fillPaint.setShader(orangeShader);
                linePaint.setColor(0xFF32BD1E);
                linePaint.setStyle(Style.STROKE);
                break;
            case 2:
                style = sty;
                fillPaint.setShader(redShader);
                linePaint.setColor(0xFFF5921D);
                linePaint.setStyle(Style.STROKE);
                break;
            default:
                style = 0;
                fillPaint.setShader(greenShader);
                linePaint.setColor(0xFF00A0E5);
                linePaint.setStyle(Style.STROKE);
                break;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero width means updateLayout has not run yet, so sizes and scales are derived here on
        // the first draw.
        if (viewWidth == 0) {
            updateLayout();
        }

        if (style == 0 || style == 1) {
            if (celsius) {
                unitSuffix = "℃";
            } else {
                unitSuffix = "℉";
            }
        } else if (style == 2) {
            unitSuffix = "%";
        }
        // Labels sit at 0, 5, 10 and 15 twentieths of the plot height below chartTop, shifted down
        // by half of labelOffset. Their values match the mapping viewHeight − v·yScale. With 200
        // px of plot in Celsius, 75 lands 150 px above the bottom, which is chartTop + 50, the
        // 5/20 row.
        if (style == 0 || style == 1) {
            if (celsius) {
                canvas.drawText("100" + unitSuffix, 0,
                        chartTop + (viewHeight - bottomInset) * 0 / 20 + labelOffset / 2, labelPaint);
                canvas.drawText("75" + unitSuffix, 0,
                        chartTop + (viewHeight - bottomInset) * 5 / 20 + labelOffset / 2, labelPaint);
                canvas.drawText("50" + unitSuffix, 0,
                        chartTop + (viewHeight - bottomInset) * 10 / 20 + labelOffset / 2, labelPaint);
                canvas.drawText("25" + unitSuffix, 0,
                        chartTop + (viewHeight - bottomInset) * 15 / 20 + labelOffset / 2, labelPaint);
            } else {
                canvas.drawText("200" + unitSuffix, 0,
                        chartTop + (viewHeight - bottomInset) * 0 / 20 + labelOffset / 2, labelPaint);
                canvas.drawText("150" + unitSuffix, 0,
                        chartTop + (viewHeight - bottomInset) * 5 / 20 + labelOffset / 2, labelPaint);
                canvas.drawText("100" + unitSuffix, 0,
                        chartTop + (viewHeight - bottomInset) * 10 / 20 + labelOffset / 2, labelPaint);
                canvas.drawText("50" + unitSuffix, 0,
                        chartTop + (viewHeight - bottomInset) * 15 / 20 + labelOffset / 2, labelPaint);
            }
        } else if (style == 2) {
            canvas.drawText(formatPercent("100"), 0,
                    chartTop + (viewHeight - bottomInset) * 0 / 20 + labelOffset / 2, labelPaint);
            canvas.drawText(formatPercent("75"), 0,
                    chartTop + (viewHeight - bottomInset) * 5 / 20 + labelOffset / 2, labelPaint);
            canvas.drawText(formatPercent("50"), 0,
                    chartTop + (viewHeight - bottomInset) * 10 / 20 + labelOffset / 2, labelPaint);
            canvas.drawText(formatPercent("25"), 0,
                    chartTop + (viewHeight - bottomInset) * 15 / 20 + labelOffset / 2, labelPaint);
        }

        // Grid lines use the same rows plus a fifth one at the full height; that bottom line is
        // drawn 2 px above the view's bottom edge.
        canvas.drawLine(chartLeft, chartTop + (viewHeight - bottomInset) * 0 / 20,
                viewWidth, chartTop + (viewHeight - bottomInset) * 0 / 20, gridPaint);
        canvas.drawLine(chartLeft, chartTop + (viewHeight - bottomInset) * 5 / 20,
                viewWidth, chartTop + (viewHeight - bottomInset) * 5 / 20, gridPaint);
        canvas.drawLine(chartLeft, chartTop + (viewHeight - bottomInset) * 10 / 20,
                viewWidth, chartTop + (viewHeight - bottomInset) * 10 / 20, gridPaint);
        canvas.drawLine(chartLeft, chartTop + (viewHeight - bottomInset) * 15 / 20,
                viewWidth, chartTop + (viewHeight - bottomInset) * 15 / 20, gridPaint);
        canvas.drawLine(chartLeft, chartTop + (viewHeight - bottomInset) * 20 / 20 - 2,
                viewWidth, chartTop + (viewHeight - bottomInset) * 20 / 20 - 2, gridPaint);

        // Expects samples in ascending time order. At least two are needed, and the last must be
        // more than two hours later than the first.
        if (samples.size() > 1 && (samples.get(samples.size() - 1).getTime() - samples.get(0).getTime()) > timeGapThreshold) {
            int endIndex = 0;
            int beginIndex = samples.size() - 1;
            Path viewPath = new Path();
            Path linePath = new Path();
            // j is the slot index. It starts one past the last slot and is decremented before each
            // use, so the newest sample lands in slot 287 at the right edge.
            int j = sampleCount;

            for (int i = beginIndex; i >= endIndex; i--) {
                samples.get(i).getTime();
                j--;
                // When the slots run out, forcing i to 0 sends this pass into the closing branch
                // and ends the loop; older samples are not drawn.
                if (j < 0) {
                    i = 0;
                }
                // The closing branch drops the fill outline to the bottom edge at the current
                // slot, runs along the bottom to slot 287 and closes it, then paints the fill and
                // the line. The sample at index 0 contributes only this x position, not a point of
                // its own.
                if (i == 0) {
                    if (j < 0) {
                        j = 0;
                    }
                    viewPath.lineTo(chartLeft + xScale * j, viewHeight);
                    viewPath.lineTo(chartLeft + xScale * 287, viewHeight);
                    viewPath.close();
                    canvas.drawPath(viewPath, (fillPaint));
                    canvas.drawPath(linePath, linePaint);
                } else if (i == samples.size() - 1) {
                    viewPath.moveTo(chartLeft + xScale * j, viewHeight - convertTemp(samples.get(i).getTemp()) * animationFraction * yScale);
                    linePath.moveTo(chartLeft + xScale * j,
                            viewHeight - convertTemp(samples.get(i).getTemp()) * animationFraction * yScale);
                } else {
                    // Readings no more than 6 minutes apart take adjacent slots.
                    if ((samples.get(i + 1).getTime() - samples.get(i)
                            .getTime()) <= 6 * 60 * 1000) {
                        viewPath.lineTo(chartLeft + xScale * j, viewHeight - convertTemp(samples.get(i).getTemp()) * (animationFraction) * yScale);
                        linePath.lineTo(chartLeft + xScale * j, viewHeight - convertTemp(samples.get(i).getTemp()) * (animationFraction) * yScale);
                    } else {
                        // fill the gap with one point per 6 minutes
                        int replaceNum = (int) ((samples.get(i + 1).getTime() - samples
                                .get(i).getTime()) / (6 * 60 * 1000));
                        // A gap of n whole 6-minute steps adds n − 1 filler points, from two slots
                        // left of the newer sample onward. With n above 10, meaning gaps of at
                        // least 66 minutes, the fillers sit at value 5 near the bottom; shorter
                        // gaps repeat this older sample's value. A 20-minute gap gives n = 3 and
                        // two fillers.
                        for (int k = 1; k < replaceNum && j >= 0; k++) {
                            j--;
                            if (replaceNum > 10) {
                                viewPath.lineTo(chartLeft + xScale * j, viewHeight - convertTemp(5) * yScale * (animationFraction));
                                linePath.lineTo(chartLeft + xScale * j, viewHeight - convertTemp(5) * yScale * (animationFraction));
                            } else {
                                viewPath.lineTo(chartLeft + xScale * j, viewHeight - convertTemp(samples.get(i).getTemp()) * yScale * (animationFraction));
                                linePath.lineTo(chartLeft + xScale * j, viewHeight - convertTemp(samples.get(i).getTemp()) * yScale * (animationFraction));
                            }
                        }
                        // The older sample lands on the last filler's slot, so across a gap of n
                        // steps the curve moves n slots left.
                        viewPath.lineTo(chartLeft + xScale * j, viewHeight - convertTemp(samples.get(i).getTemp()) * yScale * (animationFraction));
                        linePath.lineTo(chartLeft + xScale * j, viewHeight - convertTemp(samples.get(i).getTemp()) * yScale * (animationFraction));
                    }
                }
            }
        } else {
            // Histories that are too short show only a filled areaPaint block over the plot area,
            // right of the label column.
            canvas.drawRect(chartLeft, 0, viewWidth, viewHeight, areaPaint);
        }
    }

    /**
     * Recomputes scales and shaders from the current size on every focus change, then redraws.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        updateLayout();
        invalidate();
    }

    /**
     * Defaults to style 0 in Celsius.
     */
    public void setCpuList(List<TempTime> temps) {
        setCpuList(temps, 0, true);
    }

    /**
     * Replaces the view's own list with the given samples. The vertical scale is recomputed
     * because the unit may change; it uses the last stored height, which is 0 before the first
     * layout, and in that case onDraw's updateLayout recomputes it.
     */
    public void setCpuList(List<TempTime> temps, int style, boolean celsius) {
        samples.clear();
        samples.addAll(temps);
        this.celsius = celsius;
        if (!this.celsius && style != 2) {
            yScale = ((viewHeight) - bottomInset) / 200f;
        } else {
            yScale = ((viewHeight) - bottomInset) / 100f;
        }
        // The parameter shadows the field, so this.style is still the previous style here. With
        // the same style, the new data appears at full height without animation; a style change
        // swaps the paints and replays the rise from 0.
        if (this.style == style) {
            animationFraction = 1.0f;
            invalidate();
        } else {
            setStyle(style);
            animator.start();
        }
    }
}
