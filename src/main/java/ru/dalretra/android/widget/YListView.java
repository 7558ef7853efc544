/*
 * A ListView that drops IllegalStateException from its layout pass, intercepts drags only when
 * they are mostly vertical, and records in touching whether a gesture is in progress on it.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class YListView extends ListView {
	protected boolean touching = false;

	public YListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void layoutChildren() {
		// An IllegalStateException from ListView's child layout is dropped, so that pass is
		// skipped instead of propagating.
		try {
			super.layoutChildren();
		} catch (IllegalStateException e) {
			// ignore the exception
		}
	}

	protected float lastX = 0;
    protected float lastY = 0;
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Deltas are measured from the last down point, since only ACTION_DOWN updates lastX and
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
	    return flag;	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touching = true;
            break;
        case MotionEvent.ACTION_UP:
            touching = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            touching = false;
            break;
        case MotionEvent.ACTION_MOVE:
            touching = true;
            break;
        }
        return super.onTouchEvent(event);
    }
}
