/*
 * Draws one ring arc, optionally over a full-circle track in a second color, and reuses a cached
 * bitmap until something marks it stale. applySlice copies geometry and color from a
 * PieChart.Slice and invalidates only when a value changed, while the plain setters store values
 * without invalidating. onMeasure sets maxRadius and onLayout sets center, and both invalidate the
 * cache when they change. onDraw converts the stored radii to pixels according to the alignment
 * flags, draws through PieChart.drawArc, and lets an optional delegate draw inside the hole.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

public class PieView extends CacheableView {
    /**
     * Fractions of maxRadius unless the alignment flags or useFullOuterRadius make them pixels;
     * see onDraw.
     */
    private float innerRadius = 0.75f;
    private float outerRadius = 1.0f;
    private double startAngle;
    private double endAngle;
    private float maxRadius;
    private int color;
    /**
     * 0 disables the track drawn behind the arc.
     */
    public int scaleColor;
    private boolean alignOuter;
    private boolean alignInner;
    private boolean useFullOuterRadius;
    private DrawDelegate drawDelegate;
    private PointF center = new PointF();
    private RectF arcBounds = new RectF();
    private Path arcPath = new Path();
    private Paint arcPaint;

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initCache(AttributeSet attrs, int defStyleAttr) {
        super.initCache(attrs, defStyleAttr);
        arcPaint = new Paint();
        arcPaint.setDither(true);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(0f);
        arcPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The first flag is stored in alignOuter and the second in alignInner. Nothing is invalidated
     * here; clearCache does that.
     */
    public void setArcStyle(float innerRadius, boolean invertInnerRadius, boolean invertOuterRadius) {
        this.innerRadius = innerRadius;
        this.alignOuter = invertInnerRadius;
        this.alignInner = invertOuterRadius;
    }

    public void setInnerRadius(float innerRadius, boolean invertInnerRadius, boolean invertOuterRadius) {
        setArcStyle(innerRadius, invertInnerRadius, invertOuterRadius);
    }

    public void clearCache() {
        invalidateCache();
    }

    public void applySlice(PieChart.Slice slice, boolean alignOuter, boolean alignInner, boolean useFullOuterRadius) {
        // Compared before copying, so redraw work happens only when some value differs.
        boolean changed = this.innerRadius != slice.innerRadius
                || this.outerRadius != slice.outerRadius
                || this.startAngle != slice.startAngle
                || this.endAngle != slice.endAngle
                || this.color != slice.color
                || this.alignInner != alignInner
                || this.alignOuter != alignOuter
                || this.useFullOuterRadius != useFullOuterRadius;
        this.innerRadius = slice.innerRadius;
        this.outerRadius = slice.outerRadius;
        this.startAngle = slice.startAngle;
        this.endAngle = slice.endAngle;
        this.color = slice.color;
        this.alignInner = alignInner;
        this.alignOuter = alignOuter;
        this.useFullOuterRadius = useFullOuterRadius;
        if (changed) {
            invalidateCache();
            invalidate();
        }
    }

    public int getColor() {
        return color;
    }

    public int getScaleColor() {
        return scaleColor;
    }

    public void setOuterRadius(float outerRadius, boolean useFullOuterRadius) {
        this.outerRadius = outerRadius;
        this.useFullOuterRadius = useFullOuterRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawCachedBitmap(canvas))
            return;
        // For example, with maxRadius 100, outer 1 and inner 0.75 and both flags off, outer is
        // 100px and inner is 75px. With alignOuter and alignInner on and inner set to 10, inner
        // becomes 100 − 10 = 90px, a ring 10px thick.
        float outerRadius = useFullOuterRadius
                ? this.outerRadius
                : this.outerRadius * maxRadius;
        float innerRadius = alignOuter
                ? alignInner ? outerRadius - this.innerRadius : this.innerRadius
                : (alignInner
                ? this.outerRadius - this.innerRadius
                : this.innerRadius) * maxRadius;
        // The track covers the rest of the circle, from endAngle − 2π up to startAngle, and is
        // drawn first so the main arc sits on top. For example, start 0 and end π/2 give a track
        // from −3π/2 to 0.
        if (scaleColor != 0) {
            PieChart.drawArc(endAngle - Math.PI * 2, startAngle, innerRadius, outerRadius, scaleColor, canvas, center, arcBounds, arcPath, arcPaint);
        }
        PieChart.drawArc(startAngle, endAngle, innerRadius, outerRadius, color, canvas, center, arcBounds, arcPath, arcPaint);
        if (drawDelegate != null) {
            // Gets the pixel inner radius so it can draw inside the hole.
            drawDelegate.draw(canvas, center, innerRadius);
        }
        // Cached after every full draw.
        buildCache();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        float x = Math.abs(l - r) / 2f;
        float y = Math.abs(t - b) / 2f;
        if (center.x != x || center.y != y) {
            center.x = x;
            center.y = y;
            invalidateCache();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int MIN_SIZE = 100;

        int width;
        int maxWidth;
        int height;
        int maxHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = maxWidth;
            if (heightMode == MeasureSpec.EXACTLY) {
                height = maxHeight;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(maxWidth, maxHeight);
            } else {
                height = maxWidth;
            }
        } else if (widthMode == MeasureSpec.AT_MOST) {
            if (heightMode == MeasureSpec.EXACTLY) {
                width = Math.min(maxWidth, maxHeight);
                height = maxHeight;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                width = Math.min(maxWidth, maxHeight);
                height = width;
            } else {
                width = maxWidth;
                height = width;
            }
        } else {
            if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
                height = maxHeight;
                width = maxHeight;
            } else {
                height = MIN_SIZE;
                width = MIN_SIZE;
            }
        }
        // Unlike PieChart there is no legend space; the radius is half the shorter side.
        float radius = Math.min(width, height) / 2f;
        if (maxRadius != radius) {
            maxRadius = radius;
            invalidateCache();
        }
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Like the other plain setters, this does not invalidate the cache or the view, unlike
     * applySlice.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawDelegate(DrawDelegate drawDelegate) {
        this.drawDelegate = drawDelegate;
    }

    public void setEndAngle(double endAngle) {
        this.endAngle = endAngle;
    }

    public void setItem(PieChart.Slice item) {
        applySlice(item, false, false, false);
    }

    public void setScaleColor(int scaleColor) {
        this.scaleColor = scaleColor;
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
    }

    public interface DrawDelegate {
        void draw(Canvas canvas, PointF center, float innerRadius);
    }
}
