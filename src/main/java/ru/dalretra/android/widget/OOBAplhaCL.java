/*
 * ConstraintLayout that applies its own alpha through an offscreen layer covering its bounds and
 * every child's frame, so children drawn outside the bounds still fade. onLayout computes that
 * area, onSetAlpha stores the alpha, and draw uses both.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class OOBAplhaCL extends ConstraintLayout {

    public int alpha = 255;
    public final Rect clipBounds = new Rect();

    public OOBAplhaCL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int len = getChildCount();
        int width = getWidth();
        int height = getHeight();
        // Starts from the layout's own box and grows it to each child; e.g. width 100, height 50
        // and a child at (-10, 0, 40, 60) give (-10, 0, 100, 60).
        clipBounds.set(0, 0, width, height);
        for (int i = 0; i < len; i++) {
            View child = getChildAt(i);
            left = child.getLeft();
            top = child.getTop();
            right = child.getRight();
            bottom = child.getBottom();
            clipBounds.union(left, top, right, bottom);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // With clipping on or full opacity at 255 the normal draw is enough.
        if (getClipChildren() || alpha >= 255) {
            super.draw(canvas);
        } else {
            final int saveCount = canvas.save();
            try {
                canvas.saveLayerAlpha(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom, alpha);
                super.draw(canvas);
            } finally {
                // Restoring in finally pops the layer even if drawing throws.
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public final boolean onSetAlpha(int alpha) {
        this.alpha = alpha;
        // Returning true tells the view system this view applies alpha itself; that holds only
        // when children are not clipped.
        return !getClipChildren();
    }
}
