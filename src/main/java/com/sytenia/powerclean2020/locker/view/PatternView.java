package com.sytenia.powerclean2020.locker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Square grid of size x size dots (3 by default) on which a pattern is drawn with one finger.
 * Cells are numbered row by row from 0, and getPatternString() gives one character per drawn cell
 * ("0".."8" on a 3x3 grid, as PatternImageExporter reads it).
 */
public class PatternView extends View {

    public enum DisplayMode {
        Correct, Wrong, LINE_GREEN
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCellAdded();

        void onPatternCleared();

        /** The finger was lifted after drawing at least one cell. */
        void onPatternDetected();
    }

    /** While a pattern is being set, the path is drawn even in stealth mode. */
    public boolean settingPattern = false;

    private int gridSize = 3;
    private final List<Integer> cells = new ArrayList<Integer>();
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean stealthMode, errorStealthMode, tactileFeedback, drawing;
    private int maxHeight;
    private float fingerX, fingerY;
    private Bitmap touchedBitmap, untouchedBitmap;
    private int lineColor = Color.WHITE;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setColor(Color.LTGRAY);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** Grid size: 3 gives 3x3 dots. */
    public void setSize(int size) {
        gridSize = size;
        clearPattern();
        requestLayout();
    }

    /** Number of cells in the pattern drawn so far. */
    public int getSize() {
        return cells.size();
    }

    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (int cell : cells) {
            sb.append(Character.forDigit(cell, Character.MAX_RADIX));
        }
        return sb.toString();
    }

    /** Empties the pattern and takes input again. */
    public void clearPattern() {
        removeCallbacks(clearRunnable);
        cells.clear();
        drawing = false;
        displayMode = DisplayMode.Correct;
        setEnabled(true);
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public void clearPattern(long delayMillis) {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    public void cancelClearDelay() {
        removeCallbacks(clearRunnable);
    }

    public void onShow() {
        clearPattern();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setInStealthMode(boolean stealth) {
        stealthMode = stealth;
        invalidate();
    }

    /** Shows no red path for a wrong pattern. */
    public void setInErrorStealthMode(boolean stealth) {
        errorStealthMode = stealth;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setMaxHeight(int px) {
        maxHeight = px;
        requestLayout();
    }

    /** Images for a drawn and an undrawn dot, and the colour of the path. */
    public void setBitmap(int touchedRes, int untouchedRes, int lineColorRes) {
        touchedBitmap = BitmapFactory.decodeResource(getResources(), touchedRes);
        untouchedBitmap = BitmapFactory.decodeResource(getResources(), untouchedRes);
        lineColor = getResources().getColor(lineColorRes);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.round(300 * getResources().getDisplayMetrics().density);
        }
        int side = width;
        if (maxHeight > 0) {
            side = Math.min(side, maxHeight);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, side);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / (float) gridSize;
    }

    private float centerX(int cell) {
        return (getWidth() - cellSize() * gridSize) / 2 + (cell % gridSize + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        return (getHeight() - cellSize() * gridSize) / 2 + (cell / gridSize + 0.5f) * cellSize();
    }

    /** The cell whose dot area (0.4 of a cell around its centre) holds the point, or -1. */
    private int cellAt(float x, float y) {
        for (int cell = 0; cell < gridSize * gridSize; cell++) {
            float dx = x - centerX(cell);
            float dy = y - centerY(cell);
            if (dx * dx + dy * dy <= cellSize() * cellSize() * 0.16f) {
                return cell;
            }
        }
        return -1;
    }

    private void addCellAt(float x, float y) {
        int cell = cellAt(x, y);
        if (cell >= 0 && !cells.contains(cell)) {
            cells.add(cell);
            if (tactileFeedback) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            if (listener != null) {
                listener.onPatternCellAdded();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearRunnable);
                cells.clear();
                displayMode = DisplayMode.Correct;
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (listener != null) {
                    if (cells.isEmpty()) {
                        listener.onPatternCleared();
                    } else {
                        listener.onPatternDetected();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean hidePath = (stealthMode && !settingPattern)
                || (displayMode == DisplayMode.Wrong && errorStealthMode);
        float radius = cellSize() / 4;
        for (int cell = 0; cell < gridSize * gridSize; cell++) {
            Bitmap bitmap = !hidePath && cells.contains(cell) ? touchedBitmap : untouchedBitmap;
            float x = centerX(cell);
            float y = centerY(cell);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, new RectF(x - radius, y - radius, x + radius, y + radius), null);
            } else {
                canvas.drawCircle(x, y, radius / 2, dotPaint);
            }
        }
        if (hidePath || cells.isEmpty()) {
            return;
        }
        linePaint.setColor(displayMode == DisplayMode.Wrong ? Color.RED
                : displayMode == DisplayMode.LINE_GREEN ? Color.GREEN : lineColor);
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)),
                    centerX(cells.get(i)), centerY(cells.get(i)), linePaint);
        }
        if (drawing) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
    }
}
