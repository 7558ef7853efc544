/*
 * Edits the percentage split of a user's "50/20/30" challenge and the monthly income it is based
 * on. reloadData reads budget income figures and the stored challenge row on a background thread,
 * or builds a default challenge when none exists. It then hands the results to the UI thread,
 * which assigns the fields and calls updateView to show the percentages, the sums they give and an
 * income message. save checks that the three percentages add up to exactly 100, writes them as
 * JSON into the challenge, moves the total income budget by the edited income and closes the
 * activity. The fields mSettings, mBudgetIncome and mBudgetIncomeOld connect loading, editing and
 * saving.
 */
package ru.dalretra.android.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONObject;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.holders.budget.BaseBudgetWidgetViewHolder;
import ru.dalretra.android.support.Helpshift;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Budget;
import ru.dalretra.android.tableobjects.Challenge;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;

public class EditRequiredChallengeFragment extends ZenFragment {

    /**
     * Replaced by the loaded settings in reloadData, then overwritten from the three text fields
     * in validateForm.
     */
    private Settings mSettings = new Settings();
    /**
     * Stays null until reloadData posts its result; save does nothing while it is null.
     */
    private Challenge mChallenge = null;

    /**
     * The income as loaded; save uses the gap between it and mBudgetIncome when the budget is not
     * locked.
     */
    private BigDecimal mBudgetIncomeOld = BigDecimal.ZERO;
    /**
     * The income being edited; set on load and again by updateBudget from the income field.
     */
    private BigDecimal mBudgetIncome = BigDecimal.ZERO;
    /**
     * Planned and current income from the loaded data, used only by updateView to compare with the
     * edited income and to fill the description.
     */
    private BigDecimal mPlannedIncome = BigDecimal.ZERO;
    private BigDecimal mCurrentIncome = BigDecimal.ZERO;

    private EditText mFixedValue;
    private EditText mFlexibleValue;
    private EditText mSavingsValue;
    private TextView mFixedSum;
    private TextView mFlexibleSum;
    private TextView mSavingsSum;
    private EditText mFixedIncomeValue;
    private TextView mFixedIncomeDescription;
    private TextView mFixedIncomeInstrument;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(getLayout(), container, false);

        mFixedValue = (EditText) v.findViewById(R.id.fixed_value);
        mFlexibleValue = (EditText) v.findViewById(R.id.flexible_value);
        mSavingsValue = (EditText) v.findViewById(R.id.savings_value);
        mFixedSum = (TextView) v.findViewById(R.id.fixed_sum);
        mFlexibleSum = (TextView) v.findViewById(R.id.flexible_sum);
        mSavingsSum = (TextView) v.findViewById(R.id.savings_sum);
        mFixedIncomeValue = (EditText) v.findViewById(R.id.fixed_income_value);
        mFixedIncomeDescription = (TextView) v.findViewById(R.id.fixed_income_description);

        // On focus a bare "0" is cleared so typing starts empty and the field switches to numeric
        // format; on focus loss the typed value is parsed and the view redrawn.
        mFixedIncomeValue.setOnFocusChangeListener((view, b) -> {
            if (b) {
                if (mFixedIncomeValue.getText().toString().equals("0")) {
                    mFixedIncomeValue.setText("");
                }
                mFixedIncomeValue.setSumInNumericFormat();
            } else {
                updateBudget();
            }
        });
        ((View) mFixedValue.getParent()).setOnClickListener(v1 -> mFixedValue.requestFocus());
        ((View) mFlexibleValue.getParent()).setOnClickListener(v12 -> mFlexibleValue.requestFocus());
        ((View) mSavingsValue.getParent()).setOnClickListener(v13 -> mSavingsValue.requestFocus());

        // The help FAQ opens only on ICE_CREAM_SANDWICH or later; on older versions the button and
        // its separator are hidden below.
        v.findViewById(R.id.help).setOnClickListener((view2) -> {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Helpshift.showSingleFAQ(getActivity(), "16");
            }
        });

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            v.findViewById(R.id.help).setVisibility(View.GONE);
            v.findViewById(R.id.separator).setVisibility(View.GONE);
        }

        mFixedIncomeInstrument = (TextView) v.findViewById(R.id.fixed_income_instrument);
        User user = SessionCache.getUser();
        assert user != null;
        mFixedIncomeInstrument.setText(user.getInstrument().getSymbol());

        // Loading is asynchronous, so the view is returned before the data is shown and the fields
        // keep their defaults until the UI-thread post runs.
        reloadData();

        return v;
    }

    @Override
    protected int getLayout() {
        return R.layout.challenge_form_50_20_30;
    }

    private void updateView(){
        BigDecimal budget = mBudgetIncome;
        mFixedValue.setText(String.valueOf(mSettings.fixed));
        mFlexibleValue.setText(String.valueOf(mSettings.flexible));
        mSavingsValue.setText(String.valueOf(mSettings.savings));
        // Each sum is the income times its percentage over 100, e.g. income 40000 with fixed 50
        // gives 20000.
        mFixedSum.setText(ZenUtils.getFormattedSumUnsigned(budget.multiply(new BigDecimal(mSettings.fixed/100f)), BigDecimal.TEN, null));
        mFlexibleSum.setText(ZenUtils.getFormattedSumUnsigned(budget.multiply(new BigDecimal(mSettings.flexible/100f)), BigDecimal.TEN, null));
        mSavingsSum.setText(ZenUtils.getFormattedSumUnsigned(budget.multiply(new BigDecimal(mSettings.savings/100f)), BigDecimal.TEN, null));
        mFixedIncomeValue.setText(ZenUtils.getFormattedSum(budget));

        // An income below current plus planned income turns the income red and shows the overflow
        // message with all three amounts. For example, an income of 50000 against 30000 current
        // and 25000 planned gives 55000, so the message is shown.
        if (budget.compareTo(mCurrentIncome.add(mPlannedIncome)) < 0) {
            mFixedIncomeDescription.setText(getString(R.string.editChallenge_fixed_income_description_overflow,
                    ZenUtils.getFormattedSumUnsigned(mCurrentIncome.add(mPlannedIncome), BigDecimal.TEN, null),
                    ZenUtils.getFormattedSumUnsigned(mCurrentIncome, BigDecimal.TEN, null),
                    ZenUtils.getFormattedSumUnsigned(mPlannedIncome, BigDecimal.TEN, null)));
            mFixedIncomeValue.setTextColor(ZenUtils.getColor(R.color.red));
            mFixedIncomeInstrument.setTextColor(ZenUtils.getColor(R.color.red));
        } else {
            mFixedIncomeDescription.setText(ZenUtils.getString(R.string.editChallenge_fixed_income_description, ZenUtils.getFormattedSumUnsigned(mPlannedIncome, BigDecimal.TEN, null)));
            mFixedIncomeValue.setTextColor(ZenUtils.getColor(R.color.black));
            mFixedIncomeInstrument.setTextColor(ZenUtils.getColor(R.color.black));
        }
    }

    private void updateBudget() {
        // The typed value is read while the field is still in numeric format, then switched back
        // to money format before the redraw.
        mBudgetIncome = mFixedIncomeValue.getSum();
        mFixedIncomeValue.setSumInMoneyFormat();
        updateView();
    }

    private void reloadData() {
        // The budget fetch and database query run off the UI thread, and the fields are assigned
        // only inside the runOnUiThread post.
        DalreTra.runInBackground(() -> {

            BaseBudgetWidgetViewHolder.BudgetData budgetData;
            User user = SessionCache.getUser();
            assert user != null;
            budgetData = BaseBudgetWidgetViewHolder.fetchData(user.currency, new Date());

            // When fetchData returns null nothing is posted, so mChallenge stays null and save
            // does nothing.
            if (budgetData != null) {
                BaseBudgetWidgetViewHolder.IncomeData incomeData = budgetData.getIncomeData();
                budgetData.getSavingsData();
                budgetData.getFromStartDateData();

                // Looks up at most one challenge row for the current user with this type key.
                String[] whereArgs = {String.valueOf(SessionCache.getUserLid()), "50/20/30"};
                Cursor c = null;
                try {
                    c = DatabaseManager.getDatabase()
                            .rawQuery("SELECT * FROM \"challenge\" WHERE user = ? AND type = ? LIMIT 1",
                                    whereArgs);

                    boolean mustInsert = false;
                    Challenge challenge;
                    Settings settings;

                    // For a stored row the settings come from its JSON column; a parse failure is
                    // reported, and any percentage not yet read stays 0.
                    if (c.moveToFirst()) {
                        challenge = new Challenge();
                        challenge.fromCursor(c);

                        String json = challenge.settings;
                        settings = new Settings();
                        settings.fromJsonString(json);

                    } else {
                        // No challenge stored yet: build a default one to be inserted on save
                        mustInsert = true;
                        settings = new Settings(50, 30, 20);
                        ContentValues values = new ContentValues();
                        values.put("id", "50/20/30");
                        values.put("changed", ZenDate.getUnixTimestamp());
                        values.put("user", SessionCache.getUserLid());
                        values.put("type", "50/20/30");
                        values.put("active", true);
                        values.put("settings", settings.toString());

                        challenge = new Challenge();
                        challenge.fromContentValues(values);
                    }
                    BigDecimal budgetIncome;
                    // A locked income uses the delta alone; otherwise planned plus processed plus
                    // an optional delta, e.g. 30000 + 10000 + 5000 = 45000.
                    if (incomeData.incomeLock) {
                        budgetIncome = incomeData.incomeDelta;
                    } else {
                        budgetIncome = incomeData.incomePlanned.add(incomeData.incomeProcessed);
                        if (incomeData.incomeDelta != null) {
                            budgetIncome = budgetIncome.add(incomeData.incomeDelta);
                        }
                    }
                    final BigDecimal fCurrentIncome = incomeData.incomeCurrent;
                    final BigDecimal fPlannedIncome = incomeData.incomePlanned;
                    final BigDecimal fBudgetIncome = budgetIncome;
                    Challenge fChallenge = challenge;
                    Settings fSettings = settings;
                    final boolean fMustInsert = mustInsert;
                    DalreTra.runOnUiThread(() -> {
                        mPlannedIncome = fPlannedIncome;
                        mCurrentIncome = fCurrentIncome;
                        mChallenge = fChallenge;
                        mSettings = fSettings;
                        // Old and edited income start equal, so saving with the income field
                        // untouched shifts an unlocked budget by zero.
                        mBudgetIncomeOld = fBudgetIncome;
                        mBudgetIncome = fBudgetIncome;
                        if (fMustInsert) {
                            // Only the default challenge built above is flagged, since no stored
                            // row exists for it yet.
                            mChallenge.markPendingInsert();
                        }
                        updateView();
                    });
                } catch (Exception e1) {
                    // Any failure in the query or in building the challenge is reported, and the
                    // UI is left unchanged; the cursor is closed in the finally block either way.
                    DalreTra.reportError(e1);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
    }

    /**
     * Parses the three percentages into mSettings, even when the result is invalid. Empty or
     * non-numeric text throws, so the input-error toast is shown and false is returned. Values of
     * 50, 30 and 20 pass; 50, 30 and 30 sum to 110 and are rejected with a toast.
     */
    private boolean validateForm(){
        boolean result = false;
        if (mSettings != null) {
            try {
                mSettings.fixed = Integer.valueOf(mFixedValue.getText().toString());
                mSettings.flexible = Integer.valueOf(mFlexibleValue.getText().toString());
                mSettings.savings = Integer.valueOf(mSavingsValue.getText().toString());
                updateBudget();
                if (mSettings.fixed + mSettings.flexible + mSettings.savings != 100) {
                    Toast.makeText(getContext(), getString(R.string.challenge_invalidPercentsSum), Toast.LENGTH_LONG).show();
                } else {
                    result = true;
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.input_error), Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    private void save(){
        // The null check runs first, so the form is not validated before loading has finished.
        if (mChallenge != null && validateForm()) {
            mChallenge.settings = mSettings.toJsonString();
            mChallenge.saveInBackground();
            // The incomes are read on the UI thread as non-null values before the background job
            // uses them.
            final BigDecimal income = ZenUtils.notNull(mBudgetIncome, BigDecimal.ZERO);
            final BigDecimal incomeOld = ZenUtils.notNull(mBudgetIncomeOld, BigDecimal.ZERO);
            DalreTra.runInBackground(() -> {
                Budget budget = Budget.getTotalIncomeBudget();
                if (budget != null) {
                    // A locked budget takes the new income as is; otherwise it shifts by the
                    // change. For example, a budget of 100000 with old income 40000 and new income
                    // 45000 becomes 105000.
                    if (budget.incomeLock) {
                        budget.income = income;
                    } else {
                        budget.income = budget.income.add(income).subtract(incomeOld);
                    }
                    budget.saveInBackground();
                }
            });
            // The activity closes straight away, without waiting for either background save.
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        if (item.getItemId() == R.id.save_item) {
            save();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateToolbarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarOptionsMenu(menu, inflater);

        // The save item is added only when nothing has populated the menu yet.
        if (menu.size() == 0)
            inflater.inflate(R.menu.save, menu);
    }

    /**
     * Holds the three percentages and turns them into and out of a JSON object; no range or sum
     * checks are made here.
     */
    public class Settings{
        static final String COLUMN_FIXED = "fixed";
        static final String COLUMN_FLEXIBLE = "flexible";
        static final String COLUMN_SAVINGS = "savings";
        int fixed;
        int flexible;
        int savings;

        public Settings(int fixed, int flexible, int savings) {
            this.fixed = fixed;
            this.flexible = flexible;
            this.savings = savings;
        }

        public Settings(){}

        String toJsonString(){
            // Stays null when building the JSON fails.
            String result = null;
            try {
                JSONObject object = new JSONObject();
                object.put(COLUMN_FIXED, fixed);
                object.put(COLUMN_FLEXIBLE, flexible);
                object.put(COLUMN_SAVINGS, savings);
                result = object.toString();
            } catch (Exception ignored) {
            }
            return result;
        }

        /**
         * getInt throws on a missing or non-integer key, and the error is reported, not rethrown.
         */
        void fromJsonString(String jsonString){
            try {
                JSONObject object = new JSONObject(jsonString);
                fixed = object.getInt(COLUMN_FIXED);
                flexible = object.getInt(COLUMN_FLEXIBLE);
                savings = object.getInt(COLUMN_SAVINGS);
            } catch (Exception e) {
                DalreTra.reportError(e);
            }
        }
    }

}
