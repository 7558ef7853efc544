/*
 * Draws an upward chevron inside the view's padded area through a stroke-only ArrowDrawable. The
 * constructor builds and styles the drawable from XML attributes, and onLayout gives it the area
 * inside the padding. onDraw delegates to it, and drawableStateChanged recolors it from the stroke
 * color state list when the view's state changes.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public class Arrow extends View {

    private ArrowDrawable arrowDrawable;
    private ColorStateList strokeColor;

    public Arrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    /**
     * Reads orientation, stroke width and stroke color from the Arrow styleable. A missing width
     * falls back to a 1dp value run through the ZenUtils helpers, and a missing color falls back
     * to the gray resource. Without attributes, those defaults apply with orientation 0.
     */
    protected void readAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Arrow, 0, 0);
            arrowDrawable = new ArrowDrawable(typedArray.getInt(R.styleable.Arrow_orientation, 0));
            arrowDrawable.setStrokeWidth(typedArray.getDimensionPixelSize(R.styleable.Arrow_strokeWidth, ZenUtils.clampToDensity(ZenUtils.dpToPx(1.0f))));
            strokeColor = typedArray.getColorStateList(R.styleable.Arrow_strokeColor);
            if (strokeColor != null) {
                // Only the default color of the state list is applied here; state changes apply
                // the color for the current drawable state.
                arrowDrawable.setColor(strokeColor.getDefaultColor());
            } else {
                arrowDrawable.setColor(ZenUtils.getResourceColor(R.color.gray));
            }
            typedArray.recycle();
        } else {
            arrowDrawable = new ArrowDrawable(0);
            arrowDrawable.setStrokeWidth(ZenUtils.clampToDensity(ZenUtils.dpToPx(1.0f)));
            arrowDrawable.setColor(ZenUtils.getResourceColor(R.color.gray));
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // strokeColor is null when no color attribute was given, so the fixed gray stays and no
        // redraw is requested.
        if (strokeColor != null) {
            // Falls back to the list's default color when no entry matches the current state set.
            arrowDrawable.setColor(strokeColor.getColorForState(getDrawableState(), strokeColor.getDefaultColor()));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        arrowDrawable.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The third and fourth arguments are right and bottom edges, inset by the right and
        // bottom padding.
        arrowDrawable.setBounds(getPaddingLeft(), getPaddingTop(),
                right - left - getPaddingRight(),
                bottom - top - getPaddingBottom());
    }

    public static class ArrowDrawable extends android.graphics.drawable.Drawable {

        private int orientation;
        private Paint paint;

        /**
         * Paint style, anti-aliasing and dithering are fixed here; only color and width change
         * afterwards.
         */
        public ArrowDrawable(int orientation) {
            this.orientation = orientation;
            this.paint = new Paint();
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setAntiAlias(true);
            this.paint.setDither(true);
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        public void setStrokeWidth(int strokeWidth) {
            paint.setStrokeWidth(strokeWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            // Only orientation 0 draws anything: two lines from the bottom corners to the top
            // center. For bounds (0, 0, 40, 20) they run from (0, 20) and (40, 20) to (20, 0).
            if (orientation == 0) {
                canvas.drawLine(getBounds().left, getBounds().bottom, (getBounds().left + getBounds().right) / 2, getBounds().top, paint);
                canvas.drawLine(getBounds().right, getBounds().bottom, (getBounds().left + getBounds().right) / 2, getBounds().top, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

    }

}
