/*
 * Shows a budget widget card. Budget figures are loaded on a background thread, turned into a
 * ViewObject of display strings and scene codes, and bound to the views on the UI thread. Today,
 * week and month tabs choose which precomputed group of fields is shown, and the chosen tab is
 * saved in preferences. A layered landscape picture switches drawables by scene and shifts
 * sideways with device tilt: onResume registers motion sensors, onSensorChanged builds a rotation
 * matrix, the first matrix becomes the reference orientation, and later matrices give an angle
 * that pans each layer. onPause unregisters the sensors and recentres the picture. Tapping a
 * figure opens the timeline with a transaction filter.
 */
package ru.dalretra.android.holders.budget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.activities.WidgetSettingsActivity;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.fragments.TimelineFragment;
import ru.dalretra.android.support.Helpshift;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.android.widget.TextView;

/**
 * Card holder that also listens for sensor events itself, so onResume and onPause must be called
 * in pairs to register and unregister it.
 */
public class RequiredOutcomeViewHolder extends BaseBudgetWidgetViewHolder implements SensorEventListener {
    /**
     * Preferences key for the last selected tab, read by getActiveTabFromSettings and written on
     * every tab change.
     */
    private static final String SETTINGS_REQUIRED_OUTCOME_WIDGET_TAB = "SETTINGS_REQUIRED_OUTCOME_WIDGET_TAB";

    /**
     * Tab indices stored in preferences and compared in updateWidgetView; any value other than
     * TAB_TODAY or TAB_WEEK is shown as the month tab.
     */
    private static final int TAB_TODAY = 0;
    private static final int TAB_WEEK = 1;
    private static final int TAB_MONTH = 2;

    /**
     * Scene codes chosen in getViewObject: SCENE_0 when the rest is positive, SCENE_1 when it is
     * positive but below a comparison limit, and SCENE_2 when nothing is left; setScene treats any
     * other value like SCENE_2.
     */
    private static final int SCENE_0 = 0;
    private static final int SCENE_1 = 1;
    private static final int SCENE_2 = 2;

    /**
     * Click targets passed to OnOutcomeClickListener; each one selects a different transaction
     * filter.
     */
    private static final int OUTCOME_REQUIRED = 0;
    private static final int OUTCOME_UNREQUIRED = 1;
    private static final int OUTCOME_SAVINGS = 2;
    private static final int INCOME_BALANCE = 3;
    private final ImageView mWidgetSettings;
    private final TextView mAvailableLabel;
    private final TextView mAvailable;
    private final TextView mLimit;
    private final TextView mBalanceIncome;
    private final TextView mLimitToday;
    private final TextView mLimitWeek;
    private final TextView mLimitMonth;
    private final TextView mRequiredRest;
    private final TextView mRequiredLimit;
    private final TextView mSavings;
    private final TextView mSavingsLimit;
    private final ProgressBar mProgressBar;
    private final ImageView mRequiredIcon;
    private final ImageView mSavingsIcon;
    private final View mTodayButton;
    private final View mWeekButton;
    private final View mMonthButton;
    private final ImageView mBoatBoat;
    private final ImageView mBoatFarLands;
    private final ImageView mBoatLandSea;
    private final ImageView mBoatSky;
    private final ImageView mBoatSkyColor;
    private final View mWidgetLayout;
    private final View mZeroStateLayout;
    /**
     * Last tab shown; OnOutcomeClickListener reads it to narrow the date range for the unrequired
     * area.
     */
    private int mActiveTab;

    private Sensor mSensor;
    private SensorManager mSensorManager;
    /**
     * Latest readings per sensor kind; each array stays null until its first event and is cleared
     * again in onPause.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;
    private float[] mRotation;

    /**
     * Second sensor, looked up only when onResume falls back from its first choice of sensor type.
     */
    private Sensor mGeomagneticSensor;

    /**
     * Four-by-four rotation matrices stored in 16 floats; mTargetMatrix keeps the reference
     * orientation captured on the first reading, and mTiltVector receives the three angle changes.
     */
    private float[] mOrientedRotationMatrix = new float[16];
    private float[] mRotationMatrix = new float[16];
    private float[] mTargetMatrix = new float[16];
    private float[] mTiltVector = new float[3];
    /**
     * Single matrix reused for every parallax layer; updateImageView resets it before each use.
     */
    private Matrix mImageMatrix = new Matrix();
    /**
     * True once a reference orientation has been stored; while false, setScene recentres the
     * layers instead of tilting them.
     */
    private boolean mTargeted;

    /**
     * Exactly one of the two layouts is visible at any time.
     */
    private void showZeroState(boolean show) {
        mZeroStateLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mWidgetLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public RequiredOutcomeViewHolder(final ViewGroup parentCard, int containerId) {
        super(parentCard);

        // The widget is inflated into the child container given by containerId, so that id must
        // exist inside parentCard.
        ViewGroup container = (ViewGroup) parentCard.findViewById(containerId);
        View view = ZenUtils.inflateLayout(R.layout.widget_required_outcome, container);
        container.addView(view);

        mWidgetSettings = (ImageView) view.findViewById(R.id.widget_settings);
        mAvailableLabel = (TextView) view.findViewById(R.id.available_label);
        mAvailable = (TextView) view.findViewById(R.id.available);
        mLimit = (TextView) view.findViewById(R.id.limit);
        mBalanceIncome = (TextView) view.findViewById(R.id.balance_income);
        mLimitToday = (TextView) view.findViewById(R.id.limit_today);
        mLimitWeek = (TextView) view.findViewById(R.id.limit_week);
        mLimitMonth = (TextView) view.findViewById(R.id.limit_month);
        mRequiredRest = (TextView) view.findViewById(R.id.required_rest);
        mRequiredLimit = (TextView) view.findViewById(R.id.required_limit);
        mSavings = (TextView) view.findViewById(R.id.savings);
        mSavingsLimit = (TextView) view.findViewById(R.id.savings_limit);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRequiredIcon = (ImageView) view.findViewById(R.id.required_icon);
        mSavingsIcon = (ImageView) view.findViewById(R.id.savings_icon);
        mTodayButton = view.findViewById(R.id.today_button);
        mWeekButton = view.findViewById(R.id.week_button);
        mMonthButton = view.findViewById(R.id.month_button);

        mBoatBoat = (ImageView) view.findViewById(R.id.boat_boat);
        mBoatFarLands = (ImageView) view.findViewById(R.id.boat_far_lands);
        mBoatLandSea = (ImageView) view.findViewById(R.id.boat_land_sea);
        mBoatSky = (ImageView) view.findViewById(R.id.boat_sky);
        mBoatSkyColor = (ImageView) view.findViewById(R.id.boat_sky_color);

        mWidgetLayout = view.findViewById(R.id.widget_layout);
        mZeroStateLayout = view.findViewById(R.id.zero_state_layout);

        // One listener serves the settings icon, the zero-state settings icon and the set-up
        // button, so all three open the same settings screen with the same widget type extra.
        View.OnClickListener widgetSettingsListener = v -> {
            Intent intent = new Intent(DalreTra.getCurrentActivity(), WidgetSettingsActivity.class);
            intent.putExtra("EXTRA_WIDGET_TYPE", "50/20/30");
            DalreTra.getCurrentActivity().startActivity(intent);
        };
        mWidgetSettings.setOnClickListener(widgetSettingsListener);
        view.findViewById(R.id.widget_settings_zero_state).setOnClickListener(widgetSettingsListener);
        view.findViewById(R.id.set_widget_button).setOnClickListener(widgetSettingsListener);

        // The info button is hidden below the API level it needs, and the click handler checks the
        // same level again.
        View infoButton = view.findViewById(R.id.info_button);
        infoButton.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Helpshift.showSingleFAQ(getActivity(), "16");
            }
        });
        infoButton.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? View.GONE : View.VISIBLE);

        // The four areas share one listener class; the constant passed in decides which
        // transactions the timeline shows.
        view.findViewById(R.id.required_layout).setOnClickListener(new OnOutcomeClickListener(OUTCOME_REQUIRED));
        view.findViewById(R.id.savings_layout).setOnClickListener(new OnOutcomeClickListener(OUTCOME_SAVINGS));
        view.findViewById(R.id.background_image).setOnClickListener(new OnOutcomeClickListener(OUTCOME_UNREQUIRED));
        view.findViewById(R.id.balance_income).setOnClickListener(new OnOutcomeClickListener(INCOME_BALANCE));

        // Highlight the last three characters of each zero-state text
        Spannable spannable = new SpannableString(ZenUtils.getString(R.string.required_outcome_zero_state_required_text));
        // Each text must have at least three characters. Example: a 20-character string is styled
        // at 17 to 20, which is enlarged 1.2 times and coloured.
        int from = spannable.length() - 3;
        int to = from + 3;
        spannable.setSpan(new RelativeSizeSpan(1.2f), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ZenUtils.getColor(R.color.required_outcome_zero_state_orange)), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.zero_state_required)).setText(spannable);

        spannable = new SpannableString(ZenUtils.getString(R.string.required_outcome_zero_state_unrequired_text));
        from = spannable.length() - 3;
        to = from + 3;
        spannable.setSpan(new RelativeSizeSpan(1.2f), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ZenUtils.getColor(R.color.required_outcome_zero_state_purple)), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.zero_state_unrequired)).setText(spannable);

        spannable = new SpannableString(ZenUtils.getString(R.string.required_outcome_zero_state_savings_text));
        from = spannable.length() - 3;
        to = from + 3;
        spannable.setSpan(new RelativeSizeSpan(1.2f), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ZenUtils.getColor(R.color.required_outcome_zero_state_green)), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.zero_state_savings)).setText(spannable);
    }

    /**
     * Shows the zero state when there are no settings, no data for the user's currency today, or
     * no limits. Otherwise it builds the view object off the UI thread and binds it on the UI
     * thread.
     */
    public void reloadData() {
        DalreTra.runInBackground(() -> {
            BudgetSettings settings = getBudgetSettings(DatabaseManager.getDatabase());
            if (settings != null) {
                User mUser = SessionCache.getUser();
                assert mUser != null;
                BudgetData data = fetchData(mUser.currency, new Date());
                if (data != null) {
                    LimitsData limits = data.calculateLimits(settings.flexible);
                    RestsData rests = data.calculateRests(settings.flexible, settings.fixed);
                    if (limits != null) {
                        // Only the finished ViewObject of strings and ints crosses to the UI
                        // thread, so no BigDecimal work runs there.
                        ViewObject viewObject = getViewObject(data, limits, rests, settings);
                        DalreTra.runOnUiThread(() -> {
                            displayData(viewObject);
                            showZeroState(false);
                        });
                        // Returning here keeps the trailing zero-state post from hiding the data
                        // just queued for display.
                        return;
                    }
                }
            }
            DalreTra.runOnUiThread(() -> showZeroState(true));
        });
    }

    /**
     * Binds the shared figures, rebinds the three tab buttons to this data, and finishes with
     * updateWidgetView. That last call overwrites the label, limit and scene with the values for
     * the active tab.
     */
    private void displayData(final ViewObject data) {
        mProgressBar.setProgress(data.progress);
        mRequiredRest.setText(data.requiredRest);
        mRequiredLimit.setText(data.requiredLimit);
        mSavings.setText(data.savings);
        mSavingsLimit.setText(data.savingsLimit);
        mBalanceIncome.setText(data.balanceIncome);
        mLimitToday.setText(data.limitToday);
        mLimitWeek.setText(data.limitWeek);
        mLimitMonth.setText(data.limitMonth);
        mSavingsIcon.setImageResource(data.savingsImageRes);
        mRequiredIcon.setImageResource(data.requiredImageRes);

        mLimit.setText(data.limit);
        mAvailableLabel.setText(data.availableLabel);

        mActiveTab = data.activeTab;
        setScene(data.scene);
        mLimit.setVisibility(data.limitVisibility ? View.VISIBLE : View.GONE);

        activateButton(mActiveTab == TAB_TODAY, mTodayButton);
        activateButton(mActiveTab == TAB_WEEK, mWeekButton);
        activateButton(mActiveTab == TAB_MONTH, mMonthButton);

        ((TextView) ((ViewGroup) mWeekButton).getChildAt(0)).setText(getWeekButtonTitle());
        ((TextView) ((ViewGroup) mMonthButton).getChildAt(0)).setText(ZenUtils.getStringArray(R.array.required_outcome_month_tab_title)[getCalendar().get(Calendar.MONTH)]);
        // The listeners capture this ViewObject; each displayData call replaces them, so a tab tap
        // always uses the latest data.
        mTodayButton.setOnClickListener(view -> {
            updateWidgetView(TAB_TODAY, data);
            DalreTra.logAnalyticsEvent("widget_502030", "clicked", "day");
        });
        mWeekButton.setOnClickListener(view -> {
            updateWidgetView(TAB_WEEK, data);
            DalreTra.logAnalyticsEvent("widget_502030", "clicked", "week");
        });
        mMonthButton.setOnClickListener(view -> {
            updateWidgetView(TAB_MONTH, data);
            DalreTra.logAnalyticsEvent("widget_502030", "clicked", "month");
        });
        // Applied last so the per-tab label, limit, available sum and scene win over the general
        // fields set above.
        updateWidgetView(data.activeTab, data);
    }

    /**
     * Saves the tab, highlights its button, and picks the matching group of precomputed fields;
     * any index other than today or week falls through to the month fields.
     */
    private void updateWidgetView(int activeTab, ViewObject data) {
        mActiveTab = activeTab;
        saveActiveTabInSettings(activeTab);
        activateButton(activeTab == TAB_TODAY, mTodayButton);
        activateButton(activeTab == TAB_WEEK, mWeekButton);
        activateButton(activeTab == TAB_MONTH, mMonthButton);
        // The limit line is hidden when the tab's visibility flag is false, which happens when the
        // limit equals the rest (for month, when the limit does not exceed the rest).
        mLimit.setVisibility((activeTab == TAB_TODAY ? !data.todayLimitVisibility : activeTab == TAB_WEEK ? !data.weekLimitVisibility : !data.monthLimitVisibility) ? View.GONE : View.VISIBLE);
        mAvailableLabel.setText(activeTab == TAB_TODAY ? data.todayAvailableLabel : activeTab == TAB_WEEK ? data.weekAvailableLabel : data.monthAvailableLabel);
        mLimit.setText(activeTab == TAB_TODAY ? data.todayLimit : activeTab == TAB_WEEK ? data.weekLimit : data.monthLimit);
        mAvailable.setText(activeTab == TAB_TODAY ? data.todayAvailable : activeTab == TAB_WEEK ? data.weekAvailable : data.monthAvailable);
        setScene(activeTab == TAB_TODAY ? data.todayScene : activeTab == TAB_WEEK ? data.weekScene : data.monthScene);
    }

    /**
     * Turns raw budget figures into display strings. Negative rests are shown as zero, sums are
     * rounded with roundToSignificantFigures(…, 3), and every label, scene and icon is chosen here
     * from the signs and comparisons of rests against limits.
     */
    private ViewObject getViewObject(BudgetData data, LimitsData limits, RestsData rests, BudgetSettings settings) {
        IncomeData incomeData = data.getIncomeData();
        OutcomeData outcomeData = data.getOutcomeData();
        SavingsData savingsData = data.getSavingsData();

        BigDecimal income = incomeData.income;
        BigDecimal limitToday = limits.limitToday;
        BigDecimal limitWeek = limits.limitWeek;
        BigDecimal limitTillWeekEnd = limits.limitTillWeekend;
        BigDecimal limitMonth = limits.limitMonth;
        BigDecimal restWeek = rests.restWeek;
        BigDecimal restToday = rests.restDay;
        BigDecimal restMonth = rests.rest;
        // Share of income: with income 1000 and fixed 50, requiredLimit is 1000 × 0.5 = 500.
        // Shares such as 30 go through float, so the factor is the exact binary value of 0.3f,
        // slightly above 0.3.
        BigDecimal requiredLimit = income.multiply(new BigDecimal((float) (settings.fixed / 100.0)));
        // Positive while required spending is below its share; a negative value is shown as zero
        // and selects the night icon.
        BigDecimal requiredRest = requiredLimit.subtract(outcomeData.outcomeRequired);
        BigDecimal savingsLimit = income.multiply(new BigDecimal((float) (settings.savings / 100.0)));
        BigDecimal unrequiredLimit = income.multiply(new BigDecimal((float) (settings.flexible / 100.0)));
        BigDecimal savings = savingsData.savings;
        User user = SessionCache.getUser();
        assert user != null;
        Instrument currency = user.getInstrument();
        BigDecimal limitMonthDefault = limits.limitMonthDefault;

        int progress;
        if (income.signum() == 0) {
            progress = 0;
        } else {
            // Percent of income not yet spent on required or unrequired outcome. The int argument
            // selects the rounding mode, the quotient keeps the dividend's scale, and intValue
            // drops any fraction. Example: income 1000, unrequired 300, required 450 gives 250 ×
            // 100 / 1000 = 25.
            progress = income.subtract(outcomeData.outcomeUnrequired).subtract(outcomeData.outcomeRequired).multiply(new BigDecimal(100)).divide(income, 1).intValue();
        }
        ViewObject data1 = new ViewObject();
        // Clamped to 0..100: overspending such as 1200 out of 1000 gives -20, which becomes 0.
        data1.progress = progress < 0 ? 0 : (progress > 100 ? 100 : progress);
        data1.requiredRest = ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(BigDecimal.ZERO.compareTo(requiredRest) < 0 ? requiredRest : BigDecimal.ZERO, 3), BigDecimal.ZERO, currency);
        data1.requiredLimit = ZenUtils.getString(R.string.required_outcome_from, ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(requiredLimit, 3), BigDecimal.ZERO, currency));
        data1.savings = ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(savings, 3), BigDecimal.ZERO, currency);
        data1.savingsLimit = ZenUtils.getString(R.string.required_outcome_from, ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(savingsLimit, 3), BigDecimal.ZERO, currency), BigDecimal.ZERO, currency);
        data1.balanceIncome = String.format("+%s", ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(income, 3), BigDecimal.ZERO, currency));

        data1.limitToday = ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(restToday.signum() < 0 ? BigDecimal.ZERO : restToday, 3), BigDecimal.ZERO, currency);
        data1.limitWeek = ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(restWeek.signum() < 0 ? BigDecimal.ZERO : restWeek, 3), BigDecimal.ZERO, currency);
        data1.limitMonth = ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(restMonth.signum() < 0 ? BigDecimal.ZERO : restMonth, 3), BigDecimal.ZERO, currency);
        // Day icon only for strictly positive amounts; zero and negative amounts get the night
        // icon.
        data1.savingsImageRes = BigDecimal.ZERO.compareTo(savings) < 0 ? R.drawable.day_icon : R.drawable.night_icon;
        data1.requiredImageRes = BigDecimal.ZERO.compareTo(requiredRest) < 0 ? R.drawable.day_icon : R.drawable.night_icon;

        // May write the default tab to preferences if none was stored yet.
        data1.activeTab = getActiveTabFromSettings();

        // When limit equals rest, nothing has been spent, so the label says it can be spent and
        // the limit line is hidden. Example: limit 500 and rest 120 gives "still left" with a
        // limit line built from 500; rest -30 gives "nothing to spend" and an available sum of 0.
        data1.todayLimitVisibility = limitToday.compareTo(restToday) != 0;
        data1.todayAvailableLabel = ZenUtils.getString(limitToday.compareTo(restToday) == 0 ? R.string.required_outcome_can_spand : (new BigDecimal(0.01).compareTo(restToday.abs()) <= 0 && BigDecimal.ZERO.compareTo(restToday) <= 0 ? R.string.required_outcome_still_left : R.string.required_outcome_nothing_to_spend));
        data1.todayLimit = ZenUtils.getString(R.string.required_outcome_from, ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(limitToday, 3), BigDecimal.ZERO, currency));
        data1.todayAvailable = ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(restToday.signum() < 0 ? BigDecimal.ZERO : restToday, 3), BigDecimal.ZERO, currency);
        // Rests below the 0.01 threshold, including zero and negatives, give SCENE_2.
        data1.todayScene = new BigDecimal(0.01).compareTo(restToday.abs()) <= 0 && BigDecimal.ZERO.compareTo(restToday) < 0 ? SCENE_0 : SCENE_2;

        data1.weekLimitVisibility = limitWeek.compareTo(restWeek) != 0;
        data1.weekAvailableLabel = ZenUtils.getString(limitWeek.compareTo(restWeek) == 0 ? R.string.required_outcome_can_spand :
                (new BigDecimal(0.01).compareTo(restWeek.abs()) <= 0 && BigDecimal.ZERO.compareTo(restWeek) <= 0 ? R.string.required_outcome_still_left : R.string.required_outcome_nothing_to_spend));
        data1.weekLimit = ZenUtils.getString(R.string.required_outcome_from, ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(limitWeek, 3), BigDecimal.ZERO, currency));
        data1.weekAvailable = ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(restWeek.signum() < 0 ? BigDecimal.ZERO : restWeek, 3), BigDecimal.ZERO, currency);
        // A positive week rest below limitTillWeekEnd gives SCENE_1; a rest at or above it gives
        // SCENE_0.
        data1.weekScene = new BigDecimal(0.01).compareTo(restWeek.abs()) <= 0 && BigDecimal.ZERO.compareTo(restWeek) < 0 ? (restWeek.compareTo(limitTillWeekEnd) < 0 ? SCENE_1 : SCENE_0) : SCENE_2;

        // The month tab compares the rest with unrequiredLimit (income times the flexible share)
        // rather than limits.limitMonth, and shows the limit only while that share exceeds the
        // rest.
        data1.monthLimitVisibility = unrequiredLimit.compareTo(restMonth) > 0;
        data1.monthAvailableLabel = ZenUtils.getString(unrequiredLimit.compareTo(restMonth) == 0 ? R.string.required_outcome_can_spand :
                (new BigDecimal(0.01).compareTo(restMonth.abs()) <= 0 && BigDecimal.ZERO.compareTo(restMonth) <= 0 ? R.string.required_outcome_still_left : R.string.required_outcome_nothing_to_spend));
        data1.monthLimit = ZenUtils.getString(R.string.required_outcome_from, ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(unrequiredLimit, 3), BigDecimal.ZERO, currency));
        data1.monthAvailable = ZenUtils.getFormattedSumUnsigned(ZenUtils.roundToSignificantFigures(restMonth.signum() < 0 ? BigDecimal.ZERO : restMonth, 3), BigDecimal.ZERO, currency);
        // For a positive month rest, the scene is chosen by comparing limitMonth with
        // limitMonthDefault, not by the rest itself.
        data1.monthScene = new BigDecimal(0.01).compareTo(restMonth.abs()) <= 0 && BigDecimal.ZERO.compareTo(restMonth) < 0 ? (limitMonth.compareTo(limitMonthDefault) < 0 ? SCENE_1 : SCENE_0) : SCENE_2;
        return data1;
    }

    /**
     * Plain holder built on the background thread: general fields, plus one group each for today,
     * week and month that updateWidgetView chooses between.
     */
    private static class ViewObject {
        boolean limitVisibility;
        int progress;
        String requiredRest;
        String requiredLimit;
        String savings;
        String savingsLimit;
        String balanceIncome;
        String limitToday;
        String limitWeek;
        String limitMonth;
        int requiredImageRes;
        int savingsImageRes;
        int activeTab;

        String availableLabel;
        String limit;
        int scene;

        boolean todayLimitVisibility;
        String todayAvailableLabel;
        String todayLimit;
        String todayAvailable;
        int todayScene;

        boolean weekLimitVisibility;
        String weekAvailableLabel;
        String weekLimit;
        String weekAvailable;
        int weekScene;

        boolean monthLimitVisibility;
        String monthAvailableLabel;
        String monthLimit;
        String monthAvailable;
        int monthScene;
    }

    /**
     * Swaps all five landscape layers and the progress style together so they always match one
     * scene. The parallax is reapplied because updateImageView sizes its matrix from the new
     * drawable's intrinsic size.
     */
    private void setScene(int scene) {
        mBoatSky.setImageResource(scene == SCENE_0 ? R.drawable.boat_sky : scene == SCENE_1 ? R.drawable.boat_sky_1 : R.drawable.boat_sky_2);
        mBoatFarLands.setImageResource(scene == SCENE_0 ? R.drawable.boat_far_lands : scene == SCENE_1 ? R.drawable.boat_far_lands_1 : R.drawable.boat_far_lands_2);
        mBoatLandSea.setImageResource(scene == SCENE_0 ? R.drawable.boat_land_sea : scene == SCENE_1 ? R.drawable.boat_land_sea_1 : R.drawable.boat_land_sea_2);
        mBoatBoat.setImageResource(scene == SCENE_0 ? R.drawable.boat_boat : scene == SCENE_1 ? R.drawable.boat_boat_1 : R.drawable.boat_boat_2);
        mBoatSkyColor.setImageResource(scene == SCENE_0 ? R.color.boat_background : scene == SCENE_1 ? R.color.boat_background_1 : R.color.boat_background_2);
        mProgressBar.setProgressDrawable(ZenUtils.getDrawable(scene == SCENE_2 ? R.drawable.widget_502030_progress_2 : R.drawable.widget_502030_progress));
        mWidgetSettings.setColorFilter(ZenUtils.getColor(scene == SCENE_2 ? R.color.boat_progressbar_progress_2 : R.color.boat_progressbar_progress));
        // Without a reference orientation, the layers are centred with zero offset.
        if (mTargeted) {
            updateParallax();
        } else {
            updateParallax(0, 0);
        }
    }

    /**
     * Labels the week tab by the weekday the current week ends on. If that day falls in the next
     * month, the month's last day is used instead.
     */
    private String getWeekButtonTitle() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ZenDate.getLastDayOfWeek(getDate()));
        if (calendar.get(Calendar.MONTH) != getCalendar().get(Calendar.MONTH)) {
            calendar.setTime(ZenDate.getLastDayOfMonth(getDate()));
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the array needs seven entries. Example: a week
        // end on Friday (6) reads index 5.
        return ZenUtils.getStringArray(R.array.required_outcome_till_month)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Expects a ViewGroup whose first two children are TextViews: the title and the sum.
     */
    private void activateButton(boolean activate, View view) {
        view.setBackgroundColor(ZenUtils.getColor(activate ? R.color.red : R.color.background));
        ((TextView) ((ViewGroup) view).getChildAt(0)).setTextColor(ZenUtils.getColor(activate ? R.color.white : R.color.black));
        ((TextView) ((ViewGroup) view).getChildAt(1)).setTextColor(ZenUtils.getColor(!activate ? R.color.gray : R.color.white));
    }

    /**
     * -1 means no tab was ever stored; 0 (today) is written back so later reads find a value.
     */
    private int getActiveTabFromSettings() {
        int tab = DalreTra.getPreferences().getInt(SETTINGS_REQUIRED_OUTCOME_WIDGET_TAB, -1);
        if (tab < 0) {
            tab = 0;
            saveActiveTabInSettings(tab);
        }
        return tab;
    }


    /**
     * apply() queues the write and returns without waiting for it to reach storage.
     */
    private void saveActiveTabInSettings(int tab) {
        DalreTra.getPreferences().edit().putInt(SETTINGS_REQUIRED_OUTCOME_WIDGET_TAB, tab).apply();
    }

    /**
     * x is the normalised tilt in -1..1. One unit of dx is a tenth of applyDimension(10), taken
     * with the sign flipped. Example: if applyDimension(10) returned 20 and x were 0.5, dx would
     * be -1 and the sky layer would get -25.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateParallax(float x, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Farther layers shift more than nearer ones
            final float dx = ZenUtils.applyDimension(10) / 10 * -x;
            updateImageView(mBoatSky, 25 * dx, 0);
            updateImageView(mBoatLandSea, 20 * dx, 0);
            updateImageView(mBoatFarLands, 15 * dx, 0);
            // The boat moves its whole view with a translation, while the other layers pan inside
            // their views through the image matrix.
            mBoatBoat.setTranslationX(5 * dx);
        }
    }

    /**
     * Does nothing until both a gravity reading and a geomagnetic reading exist. The null argument
     * skips the inclination matrix.
     */
    private void updateParallax(float[] gravity, float[] geomagnetic) {
        if (gravity == null || geomagnetic == null) {
            return;
        }
        SensorManager.getRotationMatrix(mRotationMatrix, null, gravity, geomagnetic);
        updateParallax();
    }

    /**
     * Rotation-vector path: a single reading is enough to build the matrix.
     */
    private void updateParallax(float[] rotation) {
        SensorManager.getRotationMatrixFromVector(mRotationMatrix, rotation);
        updateParallax();
    }

    /**
     * First call after a start or reset captures the reference orientation and shows nothing new.
     * Later calls remap the current matrix to the screen rotation, measure the angle change from
     * the reference, and pan by the third component.
     */
    private void updateParallax() {
        if (!mTargeted) {
            // The first reading becomes the reference orientation
            System.arraycopy(mRotationMatrix, 0, mTargetMatrix, 0, 16);
            mTargeted = true;
        } else {
            // Display rotation 1..3 means the screen is turned, so the device axes are remapped
            // before comparing; rotation 0 uses the matrix as is.
            int windowRotation = ((WindowManager) ZenUtils.getCurrentContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            if (windowRotation == 0) {
                SensorManager.getAngleChange(mTiltVector, mRotationMatrix, mTargetMatrix);
            } else {
                switch (windowRotation) {
                    case 1:
                        SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mOrientedRotationMatrix);
                        break;
                    case 2:
                        SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, mOrientedRotationMatrix);
                        break;
                    case 3:
                        SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, mOrientedRotationMatrix);
                        break;
                }
                SensorManager.getAngleChange(mTiltVector, mOrientedRotationMatrix, mTargetMatrix);
            }
            // Normalize angles to [-1, 1], reaching the limit at a quarter turn
            for (int i = 0; i < mTiltVector.length; i++) {
                // Example: an angle of π/4 gives 0.25 × 2 = 0.5; an angle of π gives 2, clamped to
                // 1.
                mTiltVector[i] /= Math.PI;
                mTiltVector[i] *= 2;
                if (mTiltVector[i] > 1) {
                    mTiltVector[i] = 1;
                } else if (mTiltVector[i] < -1) {
                    mTiltVector[i] = -1;
                }
            }
            // Only the third angle component drives the horizontal shift; vertical shift is always
            // zero.
            updateParallax(mTiltVector[2], 0);
        }
    }

    /**
     * Skips views that have no drawable or are not laid out yet, since the scale needs real sizes.
     */
    private void updateImageView(ImageView imageView, float x, float y) {
        if (imageView.getDrawable() == null || imageView.getWidth() == 0 || imageView.getHeight() == 0) {
            return;
        }
        // The image matrix takes effect only with the MATRIX scale type.
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }

        int dw = imageView.getDrawable().getIntrinsicWidth();
        int dh = imageView.getDrawable().getIntrinsicHeight();
        int vw = imageView.getWidth();
        int vh = imageView.getHeight();

        float scale;
        // Centre-crop: picks the larger scale so the drawable covers the view in both directions.
        if (dw * vh > vw * dh) {
            scale = (float) vh / (float) dh;
        } else {
            scale = (float) vw / (float) dw;
        }

        float dParallax = ZenUtils.applyDimension(40);
        // Ensures the image overflows the view width by at least applyDimension(40), leaving room
        // to pan.
        if (dw * scale - vw < dParallax) {
            scale = (vw + dParallax) / dw;
        }

        float dx = (vw - dw * scale) * 0.5f;
        float dy = (vh - dh * scale) * 0.5f;

        // Keeps the offset between 2·dx and 0 so no image edge enters the view. Example: view 300,
        // scaled image 400, so dx = -50; x = 20 gives -30, x = 60 gives 0, and x = -60 gives -100.
        if (dx >= 0 || dx + x >= 0) {
            dx = 0;
        } else if (dx < 0 && dx + x <= 2 * dx) {
            dx *= 2;
        } else {
            dx += x;
        }

        // Callers always pass y = 0, so a negative dy stays at the centred offset.
        if (dy >= 0 || dy + y >= 0) {
            dy = 0;
        } else if (dy < 0 && dy + y <= 2 * dy) {
            dy *= 2;
        } else {
            dy += y;
        }

        mImageMatrix.reset();
        mImageMatrix.setScale(scale, scale);
        mImageMatrix.postTranslate(dx, dy);
        imageView.setImageMatrix(mImageMatrix);
    }

    /**
     * Looks up the sensor manager once, trying sensor type 11 first, then 9, then 1; only the
     * fallback path also looks up type 2 as a second sensor. Listeners are registered on every
     * resume when a sensor exists. Any failure is reported, and the widget then runs without
     * parallax.
     */
    @Override
    public void onResume() {
        if (mSensorManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                mSensorManager = (SensorManager) DalreTra.getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
                mSensor = mSensorManager.getDefaultSensor(11);
                if (mSensor == null) {
                    mSensor = mSensorManager.getDefaultSensor(9);
                    if (mSensor == null) {
                        mSensor = mSensorManager.getDefaultSensor(1);
                    }
                    if (mSensor != null) {
                        mGeomagneticSensor = mSensorManager.getDefaultSensor(2);
                    }
                }
            } catch (Exception e) {
                DalreTra.reportError(e);
            }
        }
        if (mSensorManager != null && mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
            if (mGeomagneticSensor != null) {
                mSensorManager.registerListener(this, mGeomagneticSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * Unregisters both sensors and drops old readings, so stale values are not mixed with new
     * ones. Clearing mTargeted makes the next reading the new reference, and the layers are
     * recentred at once.
     */
    @Override
    public void onPause() {
        if (mSensorManager != null && mSensor != null) {
            mSensorManager.unregisterListener(this, mSensor);
            if (mGeomagneticSensor != null) {
                mSensorManager.unregisterListener(this, mGeomagneticSensor);
            }
            mRotation = null;
            mGravity = null;
            mGeomagnetic = null;
            if (mTargeted) {
                mTargeted = false;
                updateParallax(0, 0);
            }
        }
    }

    /**
     * Stores each reading by sensor type and recomputes the tilt. Gravity and magnetic readings
     * wait for each other inside updateParallax; rotation vectors act alone.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null && event.values != null) {
            if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                if (mGravity == null) {
                    mGravity = new float[3];
                }
                mGravity[0] = event.values[0];
                mGravity[1] = event.values[1];
                mGravity[2] = event.values[2];
                updateParallax(mGravity, mGeomagnetic);
            } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (mGravity == null) {
                    mGravity = new float[3];
                }
                // Low-pass filter to extract gravity from accelerometer readings
                final float a = 0.3f;
                // Each step moves 30% toward the new reading. Example: stored 9.0 and reading 10.0
                // give 9.3. The first event starts from zeros, so it stores 0.3 × reading.
                mGravity[0] = mGravity[0] + (event.values[0] - mGravity[0]) * a;
                mGravity[1] = mGravity[1] + (event.values[1] - mGravity[1]) * a;
                mGravity[2] = mGravity[2] + (event.values[2] - mGravity[2]) * a;
                updateParallax(mGravity, mGeomagnetic);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                if (mGeomagnetic == null) {
                    mGeomagnetic = new float[3];
                }
                mGeomagnetic[0] = event.values[0];
                mGeomagnetic[1] = event.values[1];
                mGeomagnetic[2] = event.values[2];
                updateParallax(mGravity, mGeomagnetic);
            } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                if (mRotation == null) {
                    // Sized from the first event, at most four components; the fourth is copied
                    // only when present.
                    mRotation = new float[Math.min(event.values.length, 4)];
                }
                mRotation[0] = event.values[0];
                mRotation[1] = event.values[1];
                mRotation[2] = event.values[2];
                if (event.values.length > 3) {
                    mRotation[3] = event.values[3];
                }
                updateParallax(mRotation);
            }
        }
    }

    /**
     * Accuracy changes are ignored; only readings matter here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Switches to the timeline and posts a state with a filter. The base range runs from the first
     * day of the month to one day after the current date, and each outcome type then adjusts the
     * direction, accounts or range. The current activity must be a MainActivity for the cast to
     * succeed.
     */
    private class OnOutcomeClickListener implements View.OnClickListener {
        private final int mOutcomeType;

        OnOutcomeClickListener(int outcomeType) {
            mOutcomeType = outcomeType;
        }

        @Override
        public void onClick(View v) {
            MainActivity activity = (MainActivity) DalreTra.getCurrentActivity();
            activity.selectMenuItem(TimelineFragment.class, object -> {
                TimelineFragment.TimelineState event = new TimelineFragment.TimelineState();
                event.payload = "ru.dalretra.android.DashboardFragment";
                event.filter = new TransactionFilter();
                event.filter.addActiveAccounts();
                event.filter.fromDate = ZenDate.getFirstDayOfMonth(getDate());
                event.filter.toDate = ZenDate.getDayWithOffset(getDate(), 1);
                if (mOutcomeType == OUTCOME_REQUIRED) {
                    event.filter.includeOutcome = true;
                    event.filter.direction = MoneyObject.Direction.outcome;
                } else if (mOutcomeType == OUTCOME_SAVINGS) {
                    event.filter.direction = MoneyObject.Direction.transfer;
                    event.filter.accountIds = SessionCache.getSavingsAccounts();
                } else if (mOutcomeType == OUTCOME_UNREQUIRED) {
                    // The month tab keeps the base month range; today and week narrow it. The week
                    // range is clipped to the current month.
                    if (mActiveTab == TAB_TODAY) {
                        event.filter.fromDate = getDate();
                        event.filter.toDate = ZenDate.getDayWithOffset(getDate(), 1);
                    } else if (mActiveTab == TAB_WEEK) {
                        event.filter.fromDate = getFirstDayOfWeekInMonth(getDate()).getTime();
                        event.filter.toDate = ZenDate.getDayWithOffset(getLastDayOfWeekInMonth(getDate()).getTime(), 1);
                    }
                    event.filter.includeTransfer = true;
                } else if (mOutcomeType == INCOME_BALANCE) {
                    event.filter.direction = MoneyObject.Direction.income;
                    event.filter.includeIncome = true;
                    // Income extends the range end to the day after the month's last day.
                    event.filter.toDate = ZenDate.getDayWithOffset(ZenDate.getLastDayOfMonth(getDate()), 1);
                } else {
                    // Unknown types post nothing.
                    return;
                }
                event.post();
            });
        }
    }

}
