/*
 * Spinner listener that, on each selection, shows the currency symbol of the selected account's
 * instrument in a label and then forwards the event to the wrapped listener.
 */
package ru.dalretra.android.support;

import android.view.View;

import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;

public class SpinnerListenerWrapper implements Spinner.OnSpinnerEventListener {

    protected Spinner.OnSpinnerEventListener listener;
    protected TextView label;

    public SpinnerListenerWrapper(TextView label, Spinner.OnSpinnerEventListener listener) {
        try {
            this.listener = listener;
            this.label = label;
        } catch (Exception ex) {
        }
    }

    @Override
    public void onItemSelected(Spinner spinner, int position) {
        // Any exception, for example when the selected item is not an Account, is ignored, and the
        // wrapped listener is then not called for that selection.
        try {
            label.setText(((Account) spinner.getSelectedItem()).getInstrument().getCurrencySymbol());
            if (listener != null) {
                listener.onItemSelected(spinner, position);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (listener != null) {
                listener.onClick(v);
            }
        } catch (Exception ex) {
        }
    }
}
