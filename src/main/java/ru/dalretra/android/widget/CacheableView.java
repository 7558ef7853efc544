/*
 * A View that hands its drawing to a pluggable CanvasPainter and can keep a bitmap copy of its
 * software drawing cache. Subclasses call buildCache to copy the current drawing cache into
 * cachedBitmap, and drawCachedBitmap to paint that copy; invalidateCache drops it.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public abstract class CacheableView extends View {

	public CacheableView(Context context) {
		super(context);
		initCache(null, 0);
	}

	public CacheableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCache(attrs, 0);
	}

	private Bitmap cachedBitmap;
	public CanvasPainter painter = null;

	public interface CanvasPainter
	{
		public void paint(Canvas canvas);
	}
	
	/**
	 * Drops the copy. Under software rendering, turning the drawing cache off and on discards the
	 * view's own cached drawing, so the next copy shows new content. It returns early when nothing
	 * is cached and caching is off.
	 */
	public void invalidateCache() {
		if (cachedBitmap==null && !cacheEnabled) 
			return;
		cachedBitmap = null;
		if (!isHardwareAccelerated()) {
            	setDrawingCacheEnabled(false);
            	setDrawingCacheEnabled(true);
		}
	}

	protected void buildCache()
	{
		if (!isInEditMode() && cacheEnabled && !isHardwareAccelerated()) {
			cachedBitmap = Bitmap.createBitmap(getDrawingCache());
		}
	}
	
	/**
	 * Draws the copy at the view's origin and returns true; with no copy it returns false and the
	 * caller must draw normally.
	 */
	protected boolean drawCachedBitmap(Canvas canvas)
	{
		if (cachedBitmap!=null) {
			canvas.drawBitmap(cachedBitmap, 0, 0, null);
			return true;
		}
		else return false;
	}
	
	protected void initCache(AttributeSet set, int defStyle) {
		invalidateCache();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		if (painter!=null)
			painter.paint(canvas);
	}

	private boolean cacheEnabled = true;
	public void setUseCache(boolean enabled)
	{
		cacheEnabled = enabled; 
	}
}
