/*
 * Edits the current user's single "sum_for_period" challenge. onCreateView inflates the form with
 * defaults (today, first interval, cumulative mode) and calls reloadData. reloadData reads the
 * stored challenge row on a background thread and parses its JSON settings into a Settings object.
 * Only if those settings are valid does it hand both objects to the UI thread, which replaces
 * mSettings and mChallenge and refills the views. Choosing the save menu item runs validateForm,
 * which copies the inputs back into mSettings and builds a new pending-insert Challenge when none
 * was loaded; save then stores the serialized settings, saves in the background and closes the
 * activity.
 */
package ru.dalretra.android.fragments;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONObject;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.holders.ChallengeViewHolder;
import ru.dalretra.android.support.Helpshift;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Challenge;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.android.widget.DatePicker;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.Spinner;
import ru.dalretra.android.widget.TextView;

public class EditSumForPeriodChallengeFragment extends ZenFragment {

    public static final String METHOD_AVERAGE_VALUE = "average";
    public static final String METHOD_CUMULATIVE_TOTAL = "cumulative";

    /**
     * Spinner positions map to these values by index, so position 0 is "day" and 1 is "month";
     * updateView and validateForm both rely on this order.
     */
    private static final String[] INTERVALS = {"day", "month"};

    private EditText mSum;
    private DatePicker mStartDate;
    private Spinner mInterval;
    private EditText mCount;
    private SwitchCompat mFlexibleOnlySelector;
    private RadioGroup mModeRadioGroup;
    /**
     * Holds the settings shown in the form; reloadData replaces it as a whole, and validateForm
     * overwrites it field by field.
     */
    private Settings mSettings = new Settings();
    /**
     * Stays null until reloadData finds a valid stored challenge; validateForm creates one if it
     * is still null.
     */
    private Challenge mChallenge = null;

    @Override
    protected int getLayout() {
        return R.layout.challenge_form_sum_for_period;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayout(), container, false);

        mSum = (EditText) view.findViewById(R.id.sum);

        mStartDate = (DatePicker) view.findViewById(R.id.start_date);
        mStartDate.setText(getString(R.string.today));

        mInterval = (Spinner) view.findViewById(R.id.interval);
        mInterval.setSelection(0);

        mCount = (EditText) view.findViewById(R.id.offset);

        User user = SessionCache.getUser();
        // The instrument symbol below needs a logged-in user; with assertions off, a null user
        // fails on the next line instead.
        assert user != null;
        ((TextView) view.findViewById(R.id.instrument)).setText(user.getInstrument().getSymbol());

        mFlexibleOnlySelector = (SwitchCompat) view.findViewById(R.id.flexible_only_selector);

        mModeRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        mModeRadioGroup.check(R.id.cumulative_total);

        // The FAQ is opened only on API level 14 and later; on older devices the help button
        // itself is hidden below.
        view.findViewById(R.id.help).setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                Helpshift.showSingleFAQ(getActivity(), "17");
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.findViewById(R.id.help).setVisibility(View.GONE);
            view.findViewById(R.id.separator).setVisibility(View.GONE);
        }

        reloadData();

        return view;
    }

    /**
     * Pushes every mSettings field into the views; it runs on the UI thread after reloadData swaps
     * in loaded settings.
     */
    private void updateView() {
        mSum.setText(ZenUtils.getFormattedSum(mSettings.sum, BigDecimal.TEN, false));
        mStartDate.setDate(mSettings.startDate);
        mStartDate.setText(ZenDate.format("_dd_._MM_._yyyy_", mSettings.startDate));
        // getPositionInArray returns -1 when the stored interval is neither "day" nor "month".
        mInterval.setSelection(getPositionInArray(mSettings.interval, INTERVALS));
        mCount.setText(String.valueOf(mSettings.count));
        mFlexibleOnlySelector.setChecked(mSettings.flexibleOnly);
        // Any method other than "average" is shown as cumulative total.
        mModeRadioGroup.check(METHOD_AVERAGE_VALUE.equals(mSettings.method) ? R.id.average_value : R.id.cumulative_total);
    }

    private void reloadData() {
        // The query and parsing run off the UI thread and build local objects, which are assigned
        // to the fields only inside runOnUiThread, so the fields and views are touched from the UI
        // thread alone.
        DalreTra.runInBackground(() -> {
            if (SessionCache.getUser() == null)
                return;

            Cursor c = null;

            // LIMIT 1 reads only the first matching row, so each user is treated as having at most
            // one challenge of this type.
            String lSelection = "SELECT * FROM \"challenge\" WHERE user = ? AND type = ? LIMIT 1";
            String[] lSelectionArgs = {String.valueOf(SessionCache.getUserLid()), "sum_for_period"};

            Challenge challenge = new Challenge();
            Settings settings = new Settings();

            try {
                c = DatabaseManager.getDatabase().rawQuery(lSelection, lSelectionArgs);
                // With no row, or with invalid settings, the form keeps its defaults and
                // mChallenge stays null, so saving creates a new challenge.
                if (c.moveToFirst()) {
                    challenge.fromCursor(c);
                    settings.fromJsonString(challenge.settings);

                    if (settings.isValid()) {
                        // A start date earlier than the current date, per ZenDate.compareDate, is
                        // replaced by the date ChallengeViewHolder derives from these settings and
                        // the current date.
                        if (ZenDate.compareDate(settings.startDate, new Date()) < 0)
                            settings.startDate = ChallengeViewHolder.Companion.getStartDate(settings, new Date());

                        DalreTra.runOnUiThread(() -> {
                            mSettings = settings;
                            mChallenge = challenge;
                            updateView();
                        });
                    }
                }
            } catch (Exception e) {
                DalreTra.reportError(e);
            } finally {
                if (c != null)
                    c.close();
            }
        });
    }

    /**
     * Returns false after one toast for the first failing check; on success, mSettings and
     * mChallenge are ready to serialize.
     */
    private boolean validateForm() {
        boolean success = true;

        try {
            if (mSettings == null)
                mSettings = new Settings();

            if (mChallenge == null) {
                mChallenge = new Challenge();
                mChallenge.type = "sum_for_period";
            }
            // A challenge without an id takes its type, "sum_for_period", as its id and is marked
            // for insertion rather than update.
            if (mChallenge.id == null) {
                mChallenge.id = mChallenge.type;
                mChallenge.markPendingInsert();
            }
            mChallenge.userId = SessionCache.getUserLid();

            // An empty field becomes "0" and is then rejected below; text BigDecimal cannot parse,
            // such as "1,5", throws into the catch and shows the generic input error.
            mSettings.sum = new BigDecimal(mSum.getText().toString().equals("") ? "0" : mSum.getText().toString());
            // Rejects zero and negative sums, because compareTo returns 0 or more when zero is at
            // least the sum; for example, -5 gives 1.
            if (BigDecimal.ZERO.compareTo(mSettings.sum) >= 0) {
                Toast.makeText(getContext(), getString(R.string.editChallenge_sum_input_error), Toast.LENGTH_SHORT).show();
                success = false;
            }

            if (success) {
                // These fields are read only when the sum passed, so a rejected sum leaves them
                // unchanged in mSettings.
                mSettings.startDate = mStartDate.getDate().getTime();
                // A spinner position of -1 would throw here and land in the generic input-error
                // catch.
                mSettings.interval = INTERVALS[mInterval.getSelectedItemPosition()];
                // An empty count becomes 0 and is rejected. Negative counts are rejected too, as
                // Settings.isValid would drop them when the data is reloaded.
                mSettings.count = Integer.parseInt(mCount.getText().toString().equals("") ? "0" : mCount.getText().toString());

                if (mSettings.count <= 0) {
                    Toast.makeText(getContext(), getString(R.string.editChallenge_count_input_error), Toast.LENGTH_SHORT).show();
                    success = false;
                } else {
                    mSettings.flexibleOnly = mFlexibleOnlySelector.isChecked();
                    mSettings.method = mModeRadioGroup.getCheckedRadioButtonId() == R.id.average_value ? METHOD_AVERAGE_VALUE : METHOD_CUMULATIVE_TOTAL;
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.input_error), Toast.LENGTH_SHORT).show();
            success = false;
        }
        return success;
    }

    /**
     * toJsonString returns null only when building the JSON throws; in that case nothing is saved
     * and the screen stays open.
     */
    private void save() {
        if (validateForm()) {
            if (mSettings.toJsonString() != null) {
                mChallenge.settings = mSettings.toJsonString();
                // The save runs in the background, so the activity is finished without waiting for
                // its result.
                mChallenge.saveInBackground();
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.save_item) {
            save();
            result = true;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateToolbarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarOptionsMenu(menu, inflater);
        // Inflates the save menu only into an empty menu, so repeated calls do not add a second
        // save item.
        if (menu.size() == 0) {
            inflater.inflate(R.menu.save, menu);
        }
    }

    /**
     * Linear search returning the index of s in array, or -1 when s is null or absent; for
     * example, "month" in INTERVALS gives 1, since count reaches 1 on the second element.
     */
    private int getPositionInArray(String s, String[] array) {
        int count = -1;
        if (s != null) {
            for (String currentString : array) {
                count++;
                if (s.equals(currentString)) {
                    return count;
                }
            }
        }
        return -1;
    }

    /**
     * Settings held in the challenge's settings string as JSON; the COLUMN_ constants are the keys
     * shared by toJsonString and fromJsonString.
     */
    public static class Settings {
        static final String COLUMN_SUM = "sum";
        static final String COLUMN_START_DATE = "startDate";
        static final String COLUMN_INTERVAL = "interval";
        static final String COLUMN_COUNT = "count";
        static final String COLUMN_END_DATE = "endDate";
        static final String COLUMN_FLEXIBLE_ONLY = "flexibleOnly";
        static final String COLUMN_METHOD = "method";

        public BigDecimal sum = BigDecimal.ZERO;
        /**
         * Null when missing or unparseable in the stored JSON, which makes isValid fail.
         */
        public Date startDate;
        public String interval;
        public int count;
        public Date endDate;
        public boolean flexibleOnly = false;
        @NonNull
        public String method = METHOD_CUMULATIVE_TOTAL;

        @Nullable
        String toJsonString() {
            String rez = null;
            try {
                JSONObject json = new JSONObject();
                // The sum is written as a double, so fromJsonString reads back the number's string
                // form; for example, 1500 comes back as 1500.0.
                json.put(COLUMN_SUM, sum.doubleValue());
                json.put(COLUMN_INTERVAL, interval);
                json.put(COLUMN_COUNT, count);
                json.put(COLUMN_FLEXIBLE_ONLY, flexibleOnly);
                json.put(COLUMN_METHOD, method);
                try {
                    // A null or unformattable date is stored as JSON null instead of aborting the
                    // whole object.
                    json.put(COLUMN_START_DATE, ZenDate.format("_yyyy_-_MM_-_dd_", startDate));
                } catch (Exception e) {
                    json.put(COLUMN_START_DATE, JSONObject.NULL);
                }
                try {
                    json.put(COLUMN_END_DATE, ZenDate.format("_yyyy_-_MM_-_dd_", endDate));
                } catch (Exception e) {
                    json.put(COLUMN_END_DATE, JSONObject.NULL);
                }
                // A failure outside the two date blocks leaves rez null, which save treats as
                // nothing to store.
                rez = json.toString();
            } catch (Exception ignored) {
            }
            return rez;
        }

        public void fromJsonString(String jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);
                // getString also accepts a numeric value and converts it to text that BigDecimal
                // can parse.
                sum = new BigDecimal(json.getString(COLUMN_SUM));
                interval = json.getString(COLUMN_INTERVAL);
                count = json.getInt(COLUMN_COUNT);
                // A missing or null flexibleOnly key means false, and a missing method falls back
                // to cumulative total, so settings without these keys still load.
                flexibleOnly = !json.isNull(COLUMN_FLEXIBLE_ONLY) && json.getBoolean(COLUMN_FLEXIBLE_ONLY);
                method = !json.isNull(COLUMN_METHOD) ? json.getString(COLUMN_METHOD) : METHOD_CUMULATIVE_TOTAL;
                try {
                    // Each date is optional: a missing or unparseable value becomes null without
                    // stopping the rest of the parse.
                    startDate = ZenDate.parse(json.getString(COLUMN_START_DATE), "yyyy-MM-dd");
                } catch (Exception e) {
                    startDate = null;
                }
                try {
                    endDate = ZenDate.parse(json.getString(COLUMN_END_DATE), "yyyy-MM-dd");
                } catch (Exception e) {
                    endDate = null;
                }
            } catch (Exception e) {
                DalreTra.reportError(e);
            }
        }

        /**
         * reloadData checks this before showing the settings; endDate, flexibleOnly and method are
         * not checked.
         */
        public boolean isValid() {
            return sum != null && interval != null && startDate != null && count > 0;
        }
    }
}
