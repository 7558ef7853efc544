/*
 * Draws a checked state on an ImageView. bind forwards to applyIcon, which sets the filled blue
 * check drawable for true and the empty circle for false. Both branches set a resource, so a
 * reused view always loses its previous icon.
 */
package ru.dalretra.android.presentation.view.balance;

import android.widget.ImageView;

import ru.dalretra.android.R;

public abstract class BalanceIconBinder {

    public static final void bind(android.widget.ImageView icon, boolean checked) {
        applyIcon(icon, checked);
    }

    private static final void applyIcon(android.widget.ImageView icon, boolean checked) {
        if (checked) {
            icon.setImageResource(R.drawable.ic_check_filled_blue);
        } else {
            icon.setImageResource(R.drawable.ic_empty_circle);
        }
    }
}
