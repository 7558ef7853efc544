/*
 * Wraps a spinner event listener to keep two spinners from showing the same object where it can.
 * When a pick in the watched view has the same id as the paired spinner's selected item, one of
 * the two is moved to a neighbouring item, and the event is then passed on.
 */
package ru.dalretra.android.support;

import android.view.View;

import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.widget.Spinner;

public class AutoSkipSpinnerListener implements Spinner.OnSpinnerEventListener {
    protected Spinner spinner;
    protected Spinner.OnSpinnerEventListener listener;

    public AutoSkipSpinnerListener(Spinner spinner, Spinner.OnSpinnerEventListener listener) {
        this.spinner = spinner;
        this.listener = listener;
    }

    @Override
    public void onItemSelected(Spinner view, int position) {
        ObjectTable myAccount = (ObjectTable) spinner.getSelectedItem();
        ObjectTable newAccount = (ObjectTable) view.getSelectedItem();
        // Example: the paired spinner has 3 items and sits at position 2, so 3 is not below the
        // count and it steps back to 1. Only a single-item paired spinner makes the picked view
        // move instead.
        if (myAccount.id.equals(newAccount.id)) {
            int myPosition = spinner.getSelectedItemPosition();
            if (myPosition + 1 < spinner.getAdapter().getCount())
                spinner.setSelection(spinner.getSelectedItemPosition() + 1);
            else if (myPosition > 0)
                spinner.setSelection(myPosition - 1);
            else {
                myPosition = position + 1;
                if (myPosition < view.getAdapter().getCount())
                    view.setSelection(myPosition);
                else if (position > 0)
                    view.setSelection(position - 1);
            }
        }
        if (listener != null)
            listener.onItemSelected(view, position);
    }

    @Override
    public void onClick(View view) {
        if (listener != null)
            listener.onClick(view);
    }
}
