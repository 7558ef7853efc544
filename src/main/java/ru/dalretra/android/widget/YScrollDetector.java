/*
 * Decides whether a scroll is mostly vertical: each onScroll adds its step distances to running
 * totals and returns true once |totalY| exceeds stickness times |totalX|.
 */
package ru.dalretra.android.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
    protected int totalX = 0;
    protected int totalY = 0;
    protected double stickness = 1.2;

    public YScrollDetector() {
    }

    public YScrollDetector(double stickness) {
        this.stickness = stickness;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        totalX += distanceX;
        totalY += distanceY;
        return (Math.abs(totalY) > Math.abs(totalX) * stickness);
    }
}
