/*
 * Checks whether a touch's view-local coordinates fall inside a view's bounds, edges included.
 */
package ru.dalretra.android.widget;

import android.view.MotionEvent;
import android.view.View;

public abstract class TouchHitTester {

	public static boolean isInside(MotionEvent event, View view) {
		return (event.getX()>=0 && event.getX()<=view.getWidth()) 
				&& (event.getY()>=0 && event.getY()<=view.getHeight()); 
	}

}
