/*
 * Draws a tooltip body as a rounded rectangle filled with the builder's background color, with a
 * triangular arrow on the side that faces the anchor. setAnchor records gravity, anchor geometry,
 * arrow size and offset. updatePath turns those values plus the drawable bounds into one Path, and
 * draw fills that path. The path is rebuilt on every bounds change, and on anchor changes once
 * bounds are known.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.sytenia.powerclean2020.view.Tooltip;

public class TooltipDrawable extends Drawable {

    /**
     * Rebuilds only when a tracked value differs from the stored one. While the bounds are still
     * empty, the new values wait until onBoundsChange builds the path.
     */
    public void setAnchor(Integer gravity, int anchorX, int anchorY, int anchorWidth, int anchorHeight, int arrowSize, int offset, Point anchorPoint) {
        if (gravity != this.gravity || anchorX != this.anchorX || anchorY != this.anchorY || anchorWidth != this.anchorWidth || anchorHeight != this.anchorHeight || offset != this.offset || !this.equalsNullSafe(this.anchorPoint, anchorPoint)) {
            this.gravity = gravity;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.anchorWidth = anchorWidth;
            this.anchorHeight = anchorHeight;
            this.offset = offset;
            // Integer division: an arrowSize of 15 gives a half size of 7, so the arrow base is 14
            // wide.
            this.arrowHalfSize = arrowSize / 2;
            if (anchorPoint != null) {
                // Copied so later changes to the caller's Point do not move the arrow.
                this.anchorPoint = new Point(anchorPoint);
            } else {
                this.anchorPoint = null;
            }
            if (!this.getBounds().isEmpty()) {
                this.updatePath(this.getBounds());
                this.invalidateSelf();
            }

        }
    }

    private final RectF boundsF;
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final float cornerRadius;
    private final Path path;
    private final Point arrowPoint = new Point();
    private final Rect anchorBounds = new Rect();
    private Integer gravity;
    private int anchorX;
    private int anchorY;
    private int anchorWidth;
    private int anchorHeight;
    private int offset;
    private int arrowHalfSize;
    private Point anchorPoint;

    public TooltipDrawable(Tooltip.Builder builder) {
        this.cornerRadius = builder.cornerRadius;
        int fillColor = builder.backgroundColor;
        this.boundsF = new RectF();
        // A fill color of 0 leaves fillPaint null, so draw paints nothing.
        if (fillColor != 0) {
            this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.fillPaint.setColor(fillColor);
            this.fillPaint.setStyle(Paint.Style.FILL);
        } else {
            this.fillPaint = null;
        }
        // No stroke is set up, so draw paints only the fill.
        this.strokePaint = null;
        this.path = new Path();
    }

    /**
     * Pulls a point into the given rectangle one axis at a time; for example, (-5, 300) with
     * bounds 0..200 by 0..100 becomes (0, 100).
     */
    private static void clampPoint(int minX, int minY, int maxX, int maxY, Point point) {
        if (point.y < minY) {
            point.y = minY;
        } else if (point.y > maxY) {
            point.y = maxY;
        }

        if (point.x < minX) {
            point.x = minX;
        }
        if (point.x > maxX) {
            point.x = maxX;
        }

    }

    private void buildArrowPath(Rect bounds, int left, int top, int right, int bottom, float maxY, float maxX, float minY, float minX) {
        boolean isArrowVisible = adjustAnchorPoint(left, top, right, bottom, maxY, maxX, minY, minX, arrowPoint, anchorPoint, gravity, this.arrowHalfSize);
        clampPoint(left, top, right, bottom, arrowPoint);
        path.reset();
        // The outline runs clockwise from the end of the top-left corner: top edge, right edge,
        // bottom edge, then left edge. Each corner is a quadratic curve with the corner point as
        // its control.
        path.moveTo((float) left + cornerRadius, (float) top);
        // Gravity BOTTOM puts the arrow on the top edge, with its tip at bounds.top, which lies
        // offset pixels above the body's top.
        if (isArrowVisible && gravity == Gravity.BOTTOM) {
            path.lineTo((float) (arrowPoint.x + left - arrowHalfSize), (float) top);
            path.lineTo((float) (arrowPoint.x + left), (float) bounds.top);
            path.lineTo((float) (arrowPoint.x + left + arrowHalfSize), (float) top);
        }

        path.lineTo((float) right - cornerRadius, (float) top);
        path.quadTo((float) right, (float) top, (float) right, (float) top + cornerRadius);
        // Gravity LEFT puts the arrow on the right edge with its tip at bounds.right; TOP and
        // RIGHT below mirror this on the bottom and left edges.
        if (isArrowVisible && gravity == Gravity.LEFT) {
            path.lineTo((float) right, (float) (arrowPoint.y + top - arrowHalfSize));
            path.lineTo((float) bounds.right, (float) (arrowPoint.y + top));
            path.lineTo((float) right, (float) (arrowPoint.y + top + arrowHalfSize));
        }

        path.lineTo((float) right, (float) bottom - cornerRadius);
        path.quadTo((float) right, (float) bottom, (float) right - cornerRadius, (float) bottom);
        if (isArrowVisible && gravity == Gravity.TOP) {
            path.lineTo((float) (arrowPoint.x + left + arrowHalfSize), (float) bottom);
            path.lineTo((float) (arrowPoint.x + left), (float) bounds.bottom);
            path.lineTo((float) (arrowPoint.x + left - arrowHalfSize), (float) bottom);
        }

        path.lineTo((float) left + cornerRadius, (float) bottom);
        path.quadTo((float) left, (float) bottom, (float) left, (float) bottom - cornerRadius);
        if (isArrowVisible && gravity == Gravity.RIGHT) {
            path.lineTo((float) left, (float) (arrowPoint.y + top + arrowHalfSize));
            path.lineTo((float) bounds.left, (float) (arrowPoint.y + top));
            path.lineTo((float) left, (float) (arrowPoint.y + top - arrowHalfSize));
        }

        path.lineTo((float) left, (float) top + cornerRadius);
        path.quadTo((float) left, (float) top, (float) left + cornerRadius, (float) top);
    }

    // Copies the anchor point and keeps the arrow clear of the rounded corners;
    // returns false when the anchor lies outside the tooltip body.
    private static boolean adjustAnchorPoint(int left, int top, int right, int bottom, float maxY, float maxX, float minY, float minX, Point finalAnchorPoint, Point anchorPoint, Integer gravity, int halfArrowSize) {
        // Works on a copy in finalAnchorPoint so the stored anchorPoint keeps its requested value.
        finalAnchorPoint.set(anchorPoint.x, anchorPoint.y);
        // Side gravities move the arrow along y, all others along x. If the point puts the arrow's
        // far end past maxY, it is pulled back. With top 0, bottom 100, corner radius 8 and half
        // size 10, maxY is 92, so y 90 becomes 82 and the arrow spans 72 to 92.
        if (gravity == Gravity.RIGHT || gravity == Gravity.LEFT) {
            if (!(finalAnchorPoint.y < top) && !(finalAnchorPoint.y > bottom)) {
                if (finalAnchorPoint.y + top + halfArrowSize > maxY) {
                    finalAnchorPoint.y = (int) (maxY - (float) halfArrowSize - (float) top);
                } else if (finalAnchorPoint.y + top - halfArrowSize < minY) {
                    finalAnchorPoint.y = (int) ((float) halfArrowSize + minY - (float) top);
                }

                return true;
            } else {
                return false;
            }
        } else if (!(finalAnchorPoint.x < left) && !(finalAnchorPoint.x > right)) {
            // The same clamping along x, against maxX and minX, for top and bottom arrows.
            if (finalAnchorPoint.x >= left && finalAnchorPoint.x <= right && finalAnchorPoint.x >= left && finalAnchorPoint.x <= right) {
                if (finalAnchorPoint.x + left + halfArrowSize > maxX) {
                    finalAnchorPoint.x = (int) (maxX - (float) halfArrowSize - (float) left);
                } else if (finalAnchorPoint.x + left - halfArrowSize < minX) {
                    finalAnchorPoint.x = (int) ((float) halfArrowSize + minX - (float) left);
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Two nulls count as equal, so a null anchor stays unchanged when set to null again.
     */
    static boolean equalsNullSafe(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    void updatePath(Rect bounds) {
        int left = bounds.left;
        int top = bounds.top;
        int right = bounds.right;
        int bottom = bounds.bottom;
        // The offset is taken from the side that carries the arrow, leaving room for it between
        // the body and the bounds. For example, bounds top 0 with offset 12 and gravity BOTTOM
        // give a body starting at 12.
        switch (gravity) {
            case Gravity.BOTTOM:
                top += this.offset;
                break;
            case Gravity.LEFT:
                right -= this.offset;
                break;
            case Gravity.TOP:
                bottom -= this.offset;
                break;
            case Gravity.RIGHT:
                left += this.offset;
        }

        // These limits keep arrows off the rounded corners: an arrow edge may not come closer than
        // cornerRadius to a corner.
        float maxY = (float) bottom - this.cornerRadius;
        float maxX = (float) right - this.cornerRadius;
        float minY = (float) top + this.cornerRadius;
        float minX = (float) left + this.cornerRadius;
        // Without an anchor point, the path is a plain rounded rectangle over the body.
        if (this.anchorPoint != null && this.gravity != null) {
            this.buildArrowPath(bounds, left, top, right, bottom, maxY, maxX, minY, minX);
        } else {
            this.boundsF.set((float) left, (float) top, (float) right, (float) bottom);
            this.path.reset();
            this.path.addRoundRect(this.boundsF, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.fillPaint != null) {
            canvas.drawPath(this.path, this.fillPaint);
        }

        if (this.strokePaint != null) {
            canvas.drawPath(this.path, this.strokePaint);
        }

    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners and the area around the arrow stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Each new size rebuilds the path so it matches the current bounds.
        super.onBoundsChange(bounds);
        this.updatePath(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is applied to whichever paints exist; with a zero fill color there are none, and
        // the call has no effect.
        if (this.fillPaint != null) {
            this.fillPaint.setAlpha(alpha);
        }
        if (this.strokePaint != null) {
            this.strokePaint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
