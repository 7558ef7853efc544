package ru.dalretra.android.support;

import android.view.View;

/**
 * Measure-spec helpers for views that lay out their children with fixed margins.
 */
public final class MeasureUtils {

    private MeasureUtils() {
    }

    /** The spec with its size reduced by the margin (never below zero), in the same mode. */
    public static int measureSpecWithMargin(int measureSpec, int margin) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = Math.max(0, View.MeasureSpec.getSize(measureSpec) - margin);
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    /** The size a view takes under the spec when it wants the desired size. */
    public static int getMeasurement(int measureSpec, int desired) {
        int size = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                return size;
            case View.MeasureSpec.AT_MOST:
                return Math.min(desired, size);
            default:
                return desired;
        }
    }
}
