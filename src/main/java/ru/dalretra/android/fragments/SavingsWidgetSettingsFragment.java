/*
 * Settings screen for the savings widget: the user picks an outcome account and an income account
 * among accounts that have a plugin connection, and the choice is stored as a small JSON string in
 * the app preferences. onCreateView calls loadData, which queries the accounts once on an IO
 * thread and caches them. displayData then fills both spinners, limits income choices to the
 * outcome account's company, and rebuilds them whenever the outcome selection changes. The save
 * menu item writes the settings, closes the activity and posts a WidgetSettingsSavedEvent. The
 * static getSettings reads the settings back and drops stored values whose accounts no longer
 * resolve.
 */
package ru.dalretra.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.widget.Spinner;

public class SavingsWidgetSettingsFragment extends ZenFragment {

    /**
     * Holds the two chosen account ids; toJson and fromJson convert them to and from the stored
     * JSON form.
     */
    public static class Settings {

        private final static String OUTCOME_ACCOUNT = "outcomeAccount";
        private final static String INCOME_ACCOUNT = "incomeAccount";

        public String outcomeAccountId;
        public String incomeAccountId;

        String toJson() {
            String settingsString = null;
            // Returns null unless both ids are set, in which case save stores nothing.
            if (outcomeAccountId != null && incomeAccountId != null) {
                settingsString = String.format("{\"%s\":\"%s\", \"%s\":\"%s\"}",
                        OUTCOME_ACCOUNT, outcomeAccountId, INCOME_ACCOUNT, incomeAccountId);
            }
            return settingsString;
        }

        /**
         * JSONObject.getString throws when a key is missing, so partial data fails here and
         * getSettings treats it as having no settings.
         */
        void fromJson(String settingsString) throws Exception {
            JSONObject jsonObject = new JSONObject(settingsString);
            outcomeAccountId = jsonObject.getString(OUTCOME_ACCOUNT);
            incomeAccountId = jsonObject.getString(INCOME_ACCOUNT);
        }
    }

    private final static String SETTINGS_SAVINGS_WIDGET = "SETTINGS_SAVINGS_WIDGET";

    private View mZeroStateLayout;
    private Spinner mOutcomeSpinner;
    private Spinner mIncomeSpinner;

    private List<Account> mAccounts;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);

        mIncomeSpinner = (Spinner) view.findViewById(R.id.income_account);
        mOutcomeSpinner = (Spinner) view.findViewById(R.id.outcome_account);
        mZeroStateLayout = view.findViewById(R.id.zero_state_layout);

        // The activity is finished after starting the connection screen, so going back from that
        // screen does not return here.
        view.findViewById(R.id.add_connection).setOnClickListener(v -> {
            getLastActivity().startActivity(new Intent(getContext(), PluginConnectionActivity.class));
            getActivity().finish();
        });

        loadData();

        return view;
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_savings_settings;
    }

    private void loadData() {
        // Accounts are queried once per fragment instance; later calls reuse mAccounts.
        if (mAccounts == null) {
            Single<List<Account>> observable = loadAccounts();
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(accounts -> {
                        mAccounts = accounts;
                        // Passing -1 marks a first display, so displayData takes its selections
                        // from the saved settings.
                        displayData(-1, accounts);
                    }, error -> {
                        // A failed query shows the empty state, the same as having no accounts.
                        showZeroState();
                    });
        } else {
            displayData(-1, mAccounts);
        }
    }

    private Single<List<Account>> loadAccounts() {
        return Single.create(emitter -> {
            Cursor cursor = null;
            try {
                // Only accounts with a non-null pluginConnection are listed; columns are read by
                // position: 0 is id, 1 is company, 2 is title.
                cursor = DatabaseManager.getDatabase().rawQuery("SELECT id, company, title FROM `account` WHERE pluginConnection NOT NULL", null);
                List<Account> accounts = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Account account = new Account();
                    account.id = cursor.getString(0);
                    account.company = cursor.getLong(1);
                    account.title = cursor.getString(2);
                    accounts.add(account);
                }
                emitter.onSuccess(accounts);
            } catch (Exception e) {
                DalreTra.reportError(e);
                emitter.onError(e);
            } finally {
                // The cursor is closed on both success and failure.
                if (cursor != null)
                    cursor.close();
            }
        });
    }

    private void displayData(final int selectedOutcomeAccountPosition, List<Account> accounts) {
        // An empty list shows the empty state and leaves the spinners and the save item unchanged.
        if (accounts.size() == 0) {
            showZeroState();
        } else {
            // Item 0 is the save item, which onCreateToolbarOptionsMenu hides while no accounts
            // are loaded.
            if (mMenu != null)
                mMenu.getItem(0).setVisible(true);

            Settings settings = getSettings();

            final int fSelectedOutcomeAccountPosition;
            // A negative position means a first display: the saved outcome account's index is
            // used, or 0 when there are no settings or that account is not in the list.
            if (selectedOutcomeAccountPosition < 0) {
                if (settings == null)
                    fSelectedOutcomeAccountPosition = 0;
                else {
                    int position = getAccountPositionById(settings.outcomeAccountId, accounts);
                    fSelectedOutcomeAccountPosition = position >= 0 ? position : 0;
                }
            } else {
                fSelectedOutcomeAccountPosition = selectedOutcomeAccountPosition;
            }

            // Income candidates are the other accounts of the same company as the selected outcome account
            Observable<Account> observable = Observable.fromIterable(accounts);
            int i = fSelectedOutcomeAccountPosition;
            // Example: for accounts [A (company 1), B (company 1), C (company 2)], position 0
            // gives the income choices [B], and position 2 gives an empty list. With no scheduler
            // given, the filtering and the subscribe callback run synchronously on the calling
            // thread.
            observable.filter(account -> account.company.equals(accounts.get(i).company) && !account.id.equals(accounts.get(i).id))
                    .toList()
                    .subscribe(incomeAccounts -> {
                        mOutcomeSpinner.setAdapter(new ArrayAdapter<>(DalreTra.getCurrentActivity(), R.layout.popup_list_item, accounts));
                        mIncomeSpinner.setAdapter(new ArrayAdapter<>(DalreTra.getCurrentActivity(), R.layout.popup_list_item, incomeAccounts));

                        // The listener is cleared while the selection is set in code, so any event
                        // that setSelection raises does not re-enter displayData.
                        mOutcomeSpinner.setEventListener(null);
                        mOutcomeSpinner.setSelection(fSelectedOutcomeAccountPosition);

                        // The saved income account is restored only on a first display; after the
                        // user changes the outcome account, the first income choice is selected.
                        if (selectedOutcomeAccountPosition < 0 && settings != null) {
                            mIncomeSpinner.setSelection(getAccountPositionById(settings.incomeAccountId, incomeAccounts));
                        } else {
                            mIncomeSpinner.setSelection(0);
                        }

                        mOutcomeSpinner.setEventListener(new Spinner.OnSpinnerEventListener() {
                            @Override
                            public void onItemSelected(Spinner view, int position) {
                                // Each outcome change rebuilds both adapters from the cached
                                // mAccounts using the newly selected position.
                                displayData(position, mAccounts);
                            }

                            @Override
                            public void onClick(View view) {
                            }
                        });
                    }, DalreTra::reportError);

        }
    }

    /**
     * Returns the first index whose id equals id, or -1 when none matches or the list is null.
     */
    private int getAccountPositionById(String id, List<Account> accounts) {
        if (accounts != null) {
            for (int i = 0; i < accounts.size(); i++) {
                Account account = accounts.get(i);
                if (account.id.equals(id))
                    return i;
            }
        }
        return -1;
    }

    private void showZeroState() {
        mZeroStateLayout.setVisibility(View.VISIBLE);
    }

    private void save() {
        Settings settings = new Settings();
        Account incomeAccount = (Account) mIncomeSpinner.getSelectedItem();
        Account outcomeAccount = (Account) mOutcomeSpinner.getSelectedItem();

        // If either spinner has no selection, for example because the income list is empty, a
        // message is shown and the screen stays open.
        if (incomeAccount == null) {
            Toast.makeText(getActivity(), ZenUtils.getString(R.string.widget_savings_invalid_income_account), Toast.LENGTH_SHORT).show();
        } else if (outcomeAccount == null) {
            Toast.makeText(getActivity(), ZenUtils.getString(R.string.widget_savings_invalid_outcome_account), Toast.LENGTH_SHORT).show();
        } else {
            settings.outcomeAccountId = ((Account) mOutcomeSpinner.getSelectedItem()).id;
            settings.incomeAccountId = ((Account) mIncomeSpinner.getSelectedItem()).id;

            String settingsString = settings.toJson();
            if (settingsString != null)
                DalreTra.getPreferences().edit().putString(SETTINGS_SAVINGS_WIDGET, settingsString).apply();

            // The event is posted after the preference edit is queued with apply, which updates
            // the in-memory preferences at once, so a later getSettings call sees the new value.
            getActivity().finish();
            DalreTra.getEventBus().post(new DashboardFragment.WidgetSettingsSavedEvent());
        }
    }

    public static Settings getSettings() {
        Settings settings = new Settings();

        // A missing preference gives null. Unreadable JSON is reported and also gives null. Ids
        // that SessionCache no longer resolves cause the stored value to be removed before null is
        // returned.
        String settingsString = DalreTra.getPreferences().getString(SETTINGS_SAVINGS_WIDGET, null);
        if (settingsString == null) {
            settings = null;
        } else {
            try {
                settings.fromJson(settingsString);
                if (!validateSettings(settings)) {
                    removeSettings();
                    settings = null;
                }
            } catch (Exception e) {
                DalreTra.reportError(e);
                settings = null;
            }
        }
        return settings;
    }

    private static boolean validateSettings(Settings settings) {
        // Both ids must be present, and each must resolve through SessionCache.getAccountById.
        return settings != null && settings.incomeAccountId != null && settings.outcomeAccountId != null &&
                SessionCache.getAccountById(settings.incomeAccountId) != null && SessionCache.getAccountById(settings.outcomeAccountId) != null;
    }

    private static void removeSettings() {
        DalreTra.getPreferences().edit().remove(SETTINGS_SAVINGS_WIDGET).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        if (item.getItemId() == R.id.save_item) {
            save();
        } else {
            ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    @Override
    public void onCreateToolbarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarOptionsMenu(menu, inflater);
        // The menu is kept so that displayData can show the save item once accounts arrive after
        // the menu has been built.
        mMenu = menu;
        if (menu.size() == 0) {
            inflater.inflate(R.menu.save, menu);
            // The save item is hidden while accounts are not loaded or none exist, so a save
            // cannot start without choices.
            if (mAccounts == null || mAccounts.isEmpty())
                menu.getItem(0).setVisible(false);
        }
    }
}
