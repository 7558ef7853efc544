/*
 * Spinner listener that, when an account is picked, writes that account's instrument symbol into a
 * target text view. It then passes the selection, and also clicks, on to an optional second
 * listener. Exceptions in either handler are swallowed, so a failing cast or listener ends the
 * handler silently.
 */
package ru.dalretra.android.support;

import android.view.View;

import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;

public class CurrencySetter implements Spinner.OnSpinnerEventListener {
    protected TextView mTarget;
    protected Spinner.OnSpinnerEventListener mListener;

    public CurrencySetter(TextView target) {
        mTarget = target;
    }

    /**
     * The second listener may be null here and set later with setListener.
     */
    public CurrencySetter(TextView target, Spinner.OnSpinnerEventListener listener) {
        try {
            mListener = listener;
            mTarget = target;
        } catch (Exception e) {
        }
    }
    @Override
    public void onItemSelected(Spinner spinner, int position) {
        try {
            // The symbol is cleared when the selection has no account or instrument; any failure
            // is swallowed.
            Account account = (Account) spinner.getSelectedItem();
            mTarget.setText(account != null && account.getInstrument() != null
                    ? account.getInstrument().getSymbol() : "");
            // The forward happens only after the text is set; if the cast or setText throws, the
            // second listener is not called.
            if (mListener != null)
                mListener.onItemSelected(spinner, position);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (mListener != null)
                mListener.onClick(v);
        } catch (Exception e) {
        }
    }

    public void setListener(Spinner.OnSpinnerEventListener listener) {
        mListener = listener;
    }
}
