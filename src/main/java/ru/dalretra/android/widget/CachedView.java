/*
 * Base view that keeps a bitmap copy of its own software drawing cache so subclasses can repaint
 * from it instead of redrawing. A subclass's onDraw calls drawCache first; when that returns
 * false, it draws normally and then calls createCache. clearCache drops the copy and resets the
 * platform drawing cache so the next real draw rebuilds it. No copy is taken in edit mode, when
 * caching is turned off, or on hardware-accelerated views.
 */
package ru.dalretra.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public abstract class CachedView extends View {

    private Bitmap mDrawingCache;
    private boolean mUseCache = true;

    public CachedView(Context context) {
        super(context);
        init(null, 0);
    }

    public CachedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CachedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setUseCache(boolean useCache) {
        mUseCache = useCache;
    }

    protected void init(AttributeSet attrs, int defStyle) {
        clearCache();
    }

    protected void createCache() {
        if (!isInEditMode() && mUseCache) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (!isHardwareAccelerated())
                    mDrawingCache = copyDrawingCache();
            } else {
                mDrawingCache = copyDrawingCache();
            }
        }
    }

    /**
     * Takes a copy because clearCache turns the view's own drawing cache off and on, which
     * discards it. Returns null when no cache is available.
     */
    private Bitmap copyDrawingCache() {
        Bitmap cache = getDrawingCache();
        return cache != null ? Bitmap.createBitmap(cache) : null;
    }

    /**
     * Draws the saved copy at the origin. Returns true only when a copy exists, telling the caller
     * it can skip its own drawing.
     */
    protected boolean drawCache(Canvas canvas) {
        boolean result = false;
        if (mDrawingCache != null) {
            canvas.drawBitmap(mDrawingCache, 0, 0, null);
            result = true;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void clearCache() {
        // Also runs when caching is off but a copy remains, so the old bitmap is still discarded.
        // Turning the drawing cache off and on makes the platform rebuild it on the next draw.
        if (mDrawingCache != null || mUseCache) {
            mDrawingCache = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (!isHardwareAccelerated()) {
                    setDrawingCacheEnabled(false);
                    setDrawingCacheEnabled(true);
                }
            } else {
                setDrawingCacheEnabled(false);
                setDrawingCacheEnabled(true);
            }
        }
    }
}
