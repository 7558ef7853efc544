/*
 * A ScrollView with overscroll and fading edges turned off. Like YListView, it takes a drag from
 * its children only when the drag is mostly vertical, and setScrollingEnabled can freeze it.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class YScrollView extends ScrollView {
	
	private boolean scrollingEnabled = true;

	public YScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureScrolling(context,attrs,0);
	}
	
	protected void configureScrolling(Context context, AttributeSet attrs, int defStyle)
	{
        setOverScrollMode(OVER_SCROLL_NEVER);
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
	}
	
	private float lastX = 0;
    private float lastY = 0;
    
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
		// While disabled, touches are never taken from children.
		if (!scrollingEnabled) return false;
	    // Deltas are measured from the last down point, as only ACTION_DOWN stores lastX and
	    // lastY.
	    float deltaX = event.getX() - lastX;
	    float deltaY = event.getY() - lastY;
	    boolean flag = super.onInterceptTouchEvent(event);
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	        lastX = event.getX();
	        lastY = event.getY();
	        break;
	    case MotionEvent.ACTION_MOVE:
	        // intercept only moves that go up/down
	        flag &= Math.abs(deltaY) > Math.abs(deltaX) * 1.2;
	        break;
	    }
	    return flag;
    }

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// While disabled, a down is refused by returning false, so the view does not claim the
        	// gesture; other actions still go to ScrollView.
        	if (scrollingEnabled) return super.onTouchEvent(ev);
        	break;
        default:
        	return super.onTouchEvent(ev);
        }
        return false;
    }

	public void setScrollingEnabled(boolean en)
	{    
		this.scrollingEnabled=en;
	}
}
