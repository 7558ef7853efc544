/*
 * LinearLayout that keeps a list of dots and a current position, which starts at -1 before
 * anything sets it.
 */
package ru.dalretra.android.presentation.view.edittransaction;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import ru.dalretra.android.widget.LinearLayout;

public class PagerDots extends LinearLayout {
    public int currentPosition = -1;
    public final ArrayList dots = new ArrayList<>();

    public PagerDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
