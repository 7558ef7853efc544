/*
 * Lets the user choose a currency during the wizard, using a spinner preselected to the user's
 * current instrument. On the done button, the chosen instrument's id is written to the user
 * profile and to every account, each saved on a background thread. The wizard then continues on
 * the UI thread through ZenFragment.done. A failure while saving is reported but does not stop the
 * wizard from moving on.
 */
package ru.dalretra.android.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.FutureTask;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.WizardActivity;
import ru.dalretra.android.adapters.InstrumentsAdapter;
import ru.dalretra.android.analytic.Analytics;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;

public class WizardCurrencyFragment extends ZenFragment implements WizardActivity.WizardFragment {
    protected InstrumentsAdapter mInstrumentsAdapter;
    protected Spinner mCurrencyPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that it exists before onCreateView attaches it to the spinner.
        mInstrumentsAdapter = new InstrumentsAdapter();
    }

    @Override
    public FutureTask<Boolean> shouldStartInActivity(WizardActivity activity) {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_currency_fragment, container, false);
        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // done returns at once because its saving runs in the background, so the event is
                // logged before the save finishes.
                done();
                Analytics.logEvent("wizard_currency_selected", null);
            }
        });
        ((TextView) view.findViewById(R.id.title)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_medium.ttf"));
        mCurrencyPicker = (Spinner) view.findViewById(R.id.instrument);
        mCurrencyPicker.setAdapter(mInstrumentsAdapter);
        // Preselects the row whose instrument equals the user's current one, using the adapter's
        // own position lookup.
        mCurrencyPicker.setSelection(mInstrumentsAdapter.getItemPosition(Profile.getUser().getInstrument()));
        return view;
    }

    @Override
    public void done(final Object... arguments) {
        // Read on the calling thread before switching threads, so the background work uses the
        // selection at the moment of the tap even if the spinner changes later.
        final Long instrumentId = ((Instrument) mCurrencyPicker.getSelectedItem()).lid;
        DalreTra.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // One timestamp is shared by the user and all non-debt accounts, so their
                    // changed values match.
                    Long changed = ZenDate.getUnixTimestamp();
                    Profile.getUser().currency = instrumentId;
                    Profile.getUser().changed = changed;

                    Profile.getUser().saveNow();
                    Account debt = Profile.getAccount(Profile.getDebtAccountId());
                    // The debt account is updated through setInstrument rather than the field, and
                    // the loop skips it by identity so it is not saved twice.
                    debt.setInstrument(instrumentId);
                    debt.saveNow();
                    for (Account account : Profile.accounts.values()) {
                        if (account != debt) {
                            account.instrument = instrumentId;
                            account.changed = changed;
                            account.saveNow();
                        }
                    }
                } catch (Exception e) {
                    // Any exception stops the remaining saves, but execution still falls through
                    // to the UI-thread call below.
                    DalreTra.reportError(e);
                }
                DalreTra.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Qualified super call so the parent done runs rather than this override,
                        // which would start the save again.
                        WizardCurrencyFragment.super.done(arguments);
                    }
                });
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Визард выбор валюты";
    }
}
