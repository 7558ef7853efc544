/*
 * Shows a budget widget whose numbers are computed off the UI thread and whose background picture
 * tilts with the device. refresh() runs loadState in the background, which builds a WidgetState
 * through buildState and posts showState or showEmptyState to the UI thread. bindState and
 * selectTab copy the prepared strings and resource ids into the views, and the chosen period tab
 * is kept in preferences. A sensor listener, registered in onResume and removed in onPause, turns
 * device orientation into horizontal offsets for the picture layers through updateAngles,
 * applyParallax and fitImageMatrix. These methods share the started flag and the reference matrix
 * I.
 */
package ru.dalretra.android.holders.budget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import common.Scheduler;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.activities.WidgetSettingsActivity;
import ru.dalretra.android.fragments.TimelineFragment;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.ChatLauncher;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.MoneyObject;
import ru.dalretra.android.tableobjects.Tag;
import ru.dalretra.android.tableobjects.TransactionFilter;
import ru.dalretra.android.widget.TextView;

/**
 * The same instance is the SensorEventListener that onResume registers and onPause unregisters.
 */
public class RequiredOutcomeWidget extends BudgetHolder implements SensorEventListener {
  private final TextView requiredRest;
  private final TextView requiredLimit;
  private final TextView savings;
  private final TextView savingsLimit;
  private final TextView balanceIncome;
  private final TextView limitToday;
  private final TextView limitWeek;
  private final TextView limitMonth;
  private final ProgressBar progressBar;
  private final ImageView requiredIcon;
  private final ImageView savingsIcon;
  private final TextView limitText;
  private final TextView availableLabel;
  private final View todayButton;
  private final View weekButton;
  private final View monthButton;
  /**
   * Index of the period tab: 0 for today, 1 for week and 2 for month. selectTab and bindState set
   * it, and TabClickListener reads it to narrow the date range of the background-image click.
   */
  private int selectedTab;
  private final ImageView boatView;
  private final ImageView farLandsView;
  private final ImageView landSeaView;
  private final ImageView skyView;
  private final ImageView skyColorView;
  private final TextView availableValue;
  private final View contentLayout;
  private final View zeroStateLayout;
  private final ImageView settingsIcon;
  /**
   * Obtained lazily on the first onResume. primarySensor is the rotation vector, or else gravity,
   * or else accelerometer. secondarySensor is the magnetic field sensor and is looked up only when
   * that fallback is used.
   */
  private SensorManager sensorManager;
  private Sensor primarySensor;
  private Sensor secondarySensor;

  /**
   * Inflates the layout into the container with the given id, caches the child views and attaches
   * click handlers. Nothing is computed here; the content stays unbound until refresh() delivers a
   * state.
   */
  public RequiredOutcomeWidget(ViewGroup budgetFragment, int containerResourceId) {
    super(budgetFragment);
    ViewGroup content = budgetFragment.findViewById(containerResourceId);
    View widget = ZenUtils.inflateLayout(R.layout.widget_required_outcome, content);
    content.addView(widget);
    settingsIcon = widget.findViewById(R.id.widget_settings);
    availableLabel = widget.findViewById(R.id.available_label);
    availableValue = widget.findViewById(R.id.available);
    limitText = widget.findViewById(R.id.limit);
    requiredRest = widget.findViewById(R.id.required_rest);
    requiredLimit = widget.findViewById(R.id.required_limit);
    savings = widget.findViewById(R.id.savings);
    savingsLimit = widget.findViewById(R.id.savings_limit);
    balanceIncome = widget.findViewById(R.id.balance_income);
    limitToday = widget.findViewById(R.id.limit_today);
    limitWeek = widget.findViewById(R.id.limit_week);
    limitMonth = widget.findViewById(R.id.limit_month);
    progressBar = widget.findViewById(R.id.progress_bar);
    requiredIcon = widget.findViewById(R.id.required_icon);
    savingsIcon = widget.findViewById(R.id.savings_icon);
    todayButton = widget.findViewById(R.id.today_button);
    weekButton = widget.findViewById(R.id.week_button);
    monthButton = widget.findViewById(R.id.month_button);
    boatView = widget.findViewById(R.id.boat_boat);
    farLandsView = widget.findViewById(R.id.boat_far_lands);
    landSeaView = widget.findViewById(R.id.boat_land_sea);
    skyView = widget.findViewById(R.id.boat_sky);
    skyColorView = widget.findViewById(R.id.boat_sky_color);
    contentLayout = widget.findViewById(R.id.widget_layout);
    zeroStateLayout = widget.findViewById(R.id.zero_state_layout);
    // One listener is shared by the settings icon, the zero-state settings icon and the set-widget
    // button.
    View.OnClickListener onSettingsClickListener = view -> openSettings(view);
    settingsIcon.setOnClickListener(onSettingsClickListener);
    widget.findViewById(R.id.widget_settings_zero_state).setOnClickListener(onSettingsClickListener);
    widget.findViewById(R.id.set_widget_button).setOnClickListener(onSettingsClickListener);
    View infoButton = widget.findViewById(R.id.info_button);
    infoButton.setOnClickListener(view -> openInfo(view));
    infoButton.setVisibility(View.VISIBLE);
    // These codes are only matched inside openFragment (0, 2, 1 and 3 select different filters)
    // and are not the same numbering as selectedTab.
    widget.findViewById(R.id.required_layout).setOnClickListener(new TabClickListener(0));
    widget.findViewById(R.id.savings_layout).setOnClickListener(new TabClickListener(2));
    widget.findViewById(R.id.background_image).setOnClickListener(new TabClickListener(1));
    widget.findViewById(R.id.balance_income).setOnClickListener(new TabClickListener(3));

    // Formatting zero state texts
    TextView requiredText = widget.findViewById(R.id.zero_state_required);
    SpannableString s = new SpannableString(ZenUtils.getString(R.string.required_outcome_zero_state_required_text));
    // Only the last three characters of each zero-state string are enlarged 1.2x and coloured. For
    // a 20-character string the span covers indices 17 to 20. A string shorter than three
    // characters gives a negative start, and setSpan then throws.
    int startIndex = s.length() - 3;
    int endIndex = startIndex + 3;
    s.setSpan(new RelativeSizeSpan(1.2f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    s.setSpan(new ForegroundColorSpan(ZenUtils.getResourceColor(R.color.required_outcome_zero_state_orange)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    requiredText.setText(s);

    TextView unrequiredText = widget.findViewById(R.id.zero_state_unrequired);
    s = new SpannableString(ZenUtils.getString(R.string.required_outcome_zero_state_unrequired_text));
    startIndex = s.length() - 3;
    endIndex = startIndex + 3;
    s.setSpan(new RelativeSizeSpan(1.2f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    s.setSpan(new ForegroundColorSpan(ZenUtils.getResourceColor(R.color.required_outcome_zero_state_purple)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    unrequiredText.setText(s);

    TextView savingsText = widget.findViewById(R.id.zero_state_savings);
    s = new SpannableString(ZenUtils.getString(R.string.required_outcome_zero_state_savings_text));
    startIndex = s.length() - 3;
    endIndex = startIndex + 3;
    s.setSpan(new RelativeSizeSpan(1.2f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    s.setSpan(new ForegroundColorSpan(ZenUtils.getResourceColor(R.color.required_outcome_zero_state_green)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    savingsText.setText(s);
  }

  /**
   * Opens the timeline with a transaction filter chosen by the code passed to the constructor.
   */
  private class TabClickListener implements View.OnClickListener {
    private final int tab;

    TabClickListener(int tab) {
      this.tab = tab;
    }

    @Override
    public void onClick(View view) {
      ((MainActivity) DalreTra.getCurrentActivity()).showFragment(TimelineFragment.class, fragment -> openFragment(fragment));
    }

    /**
     * Starts from a default filter of the user's active accounts, from month start up to the start
     * of tomorrow. Each branch then overrides parts of it. An unknown code returns before open(),
     * so nothing is shown.
     */
    private void openFragment(TimelineFragment timeline) {
      TimelineFragment.TimelineState timelineState = new TimelineFragment.TimelineState();
      timelineState.fragmentClassName = "ru.dalretra.android.DashboardFragment";
      timelineState.filter = new TransactionFilter();
      timelineState.filter.addActiveAccountsForUser();
      timelineState.filter.startDate = DateHelper.getMonthStart(now());
      timelineState.filter.endDate = DateHelper.getDayStartOffset(now(), 1);
      if (tab == 0) {
        // Collects tags whose showOutcome is set and whose required flag is true. A tag with a
        // null required flag is skipped. A null tag map leaves the set empty, and an empty set is
        // still assigned.
        Set<String> mandatoryTags = new HashSet<>();
        Map<String, Tag> tags = SessionCache.getTagMap();
        if (tags != null) {
          for (Tag tag : tags.values()) {
            if (tag != null && tag.showOutcome && tag.required != null && tag.required)
              mandatoryTags.add(tag.id);
          }
        }
        timelineState.filter.tags = mandatoryTags;
        timelineState.filter.direction = MoneyObject.Direction.outcome;
      } else if (tab == 2) {
        timelineState.filter.direction = MoneyObject.Direction.transfer;
        timelineState.filter.accountIds = SessionCache.getActiveAccountIds();
      } else if (tab == 1) {
        // For the today period the start is the day start, so all of today's transactions are
        // included.
        if (selectedTab == 0) {
          timelineState.filter.startDate = DateHelper.getDayStartOffset(now(), 0);
          timelineState.filter.endDate = DateHelper.getDayStartOffset(now(), 1);
        }
        // For the week tab the range starts at getMonthStartCalendar and ends one day after the
        // date from getWeekStartCalendar. For the month tab (selectedTab 2) the default month
        // range set above is kept.
        if (selectedTab == 1) {
          timelineState.filter.startDate = getMonthStartCalendar(now()).getTime();
          timelineState.filter.endDate = DateHelper.getDayStartOffset(getWeekStartCalendar(now()).getTime(), 1);
        }
        // Only tags with required explicitly false are kept. Tags whose flag is null fall into
        // neither this set nor the mandatory one.
        Set<String> notMandatoryTags = new HashSet<>();
        Map<String, Tag> tags = SessionCache.getTagMap();
        if (tags != null) {
          for (Tag tag : tags.values()) {
            if (tag != null && tag.required != null && !tag.required)
              notMandatoryTags.add(tag.id);
          }
        }
        timelineState.filter.tags = notMandatoryTags;
      } else if (tab == 3) {
        // Income including future-dated entries, ending at the start of the day after month end,
        // so the whole current month is covered.
        timelineState.filter.direction = MoneyObject.Direction.income;
        timelineState.filter.includeFuture = true;
        timelineState.filter.endDate = DateHelper.getDayStartOffset(DateHelper.getMonthEnd(now()), 1);
      } else {
        return;
      }
      timelineState.open();
    }
  }

  /**
   * -1 is the default that marks a missing entry. In that case 0 is stored so later reads find a
   * value. A stored value is returned as is, without a range check.
   */
  private int loadSavedTab() {
    int tab = DalreTra.getPreferences().getInt("SETTINGS_REQUIRED_OUTCOME_WIDGET_TAB", -1);
    if (tab < 0) {
      tab = 0;
      saveTab(tab);
    }
    return tab;
  }

  /**
   * apply() writes the preference asynchronously. The key must match the one read in loadSavedTab.
   */
  private void saveTab(int tab) {
    DalreTra.getPreferences()
        .edit()
        .putInt("SETTINGS_REQUIRED_OUTCOME_WIDGET_TAB", tab)
        .apply();
  }

  /**
   * Holds every text, icon and flag ready-made, so the UI thread only assigns them. The day*,
   * week* and month* groups are picked by tab index in selectTab. The theme codes 0, 1 and 2
   * choose the picture set in applyBoatTheme.
   */
  private static class WidgetState {
    int progress;
    String requiredRest;
    String requiredLimit;
    String savings;
    String savingsLimit;
    String balanceIncome;
    String limitToday;
    String limitWeek;
    String limitMonth;
    int savingsIcon;
    int requiredIcon;
    int tab;
    String limitText;
    String availableLabel;
    int theme;
    boolean limitVisible;
    boolean dayLimitVisible;
    String dayLabel;
    String dayLimit;
    String dayAvailable;
    int dayTheme;
    boolean weekLimitVisible;
    String weekLabel;
    String weekLimit;
    String weekAvailable;
    int weekTheme;
    boolean monthLimitVisible;
    String monthLabel;
    String monthLimit;
    String monthAvailable;
    int monthTheme;
  }

  /**
   * The locals below are aliases of fields of amounts and limits, and their names are not derived
   * from those fields. For example, notNecessaryLimit is limits.dayAvailable and savings is
   * limits.weekAvailable, so trace each value back through these assignments before changing a
   * formula.
   */
  private WidgetState buildState(BudgetCalculator calculator, BudgetAmounts amounts, BudgetLimits limits, BudgetSplit ratio) {
    BudgetTotals spent = calculator.getTagTotals();
    PlanTotals planned = calculator.getPlanTotals();
    ForecastTotals forecast = calculator.getForecastTotals();
    BigDecimal mandatorySpent = spent.total;
    BigDecimal incomeTotal = amounts.dayLimit;
    BigDecimal incomeAccumulated = amounts.weekLimit;
    BigDecimal incomeForecast = amounts.weekThreshold;
    BigDecimal outcomeFact = amounts.monthAmount;
    BigDecimal savings = limits.weekAvailable;
    BigDecimal notNecessaryLimit = limits.dayAvailable;
    BigDecimal requiredLimitValue = limits.monthAvailable;
    // The percent passes through a float before it becomes a BigDecimal, so the multiplier carries
    // float digits. A value of 50 gives exactly 0.5, but 30 gives 0.300000011920928955078125, and
    // the extra digits persist until the amounts are rounded for display.
    BigDecimal requiredTarget = mandatorySpent.multiply(new BigDecimal((float) (ratio.requiredPercent / 100.0)));
    // Target minus what is planned as required. A negative rest is shown as zero and gets the
    // night icon below.
    BigDecimal requiredRestValue = requiredTarget.subtract(planned.required);
    BigDecimal savingsTarget = mandatorySpent.multiply(new BigDecimal((float) (ratio.savingsPercent / 100.0)));
    BigDecimal notNecessaryTarget = mandatorySpent.multiply(new BigDecimal((float) (ratio.unrequiredPercent / 100.0)));
    BigDecimal accumulatedIncomeValue = forecast.total;

    Instrument instrument = SessionCache.getCurrentUser().getDefaultInstrument();

    BigDecimal forecastOutcome = amounts.monthThreshold;

    // The result is (total minus unrequired minus required) times 100 divided by total. Rounding
    // mode 1 is ROUND_DOWN at the dividend's scale. For example, total 1000, unrequired 300 and
    // required 400 give 300 * 100 / 1000 = 30. A zero total short-circuits to 0 to avoid dividing
    // by zero.
    int progress = (mandatorySpent.signum() == 0)
        ? 0
        : mandatorySpent.subtract(planned.unrequired)
        .subtract(planned.required)
        .multiply(new BigDecimal(100))
        .divide(mandatorySpent, 1)
        .intValue();

    WidgetState state = new WidgetState();
    // Clamped to the 0..100 range of the progress bar, so a value of -12 shows as 0 and a value of
    // 140 as 100.
    state.progress = progress < 0 ? 0 : progress > 100 ? 100 : progress;
    // ZERO.compareTo(x) < 0 means x is strictly positive. Otherwise zero is displayed, so negative
    // rests never appear.
    state.requiredRest = ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(BigDecimal.ZERO.compareTo(requiredRestValue) < 0 ? requiredRestValue : BigDecimal.ZERO, 3), BigDecimal.ZERO, instrument);
    state.requiredLimit = ZenUtils.getFormattedString(R.string.required_outcome_from, ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(requiredTarget, 3), BigDecimal.ZERO, instrument));
    state.savings = ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(accumulatedIncomeValue, 3), BigDecimal.ZERO, instrument);
    state.savingsLimit = ZenUtils.getFormattedString(R.string.required_outcome_from, ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(savingsTarget, 3), BigDecimal.ZERO, instrument), BigDecimal.ZERO, instrument);
    state.balanceIncome = String.format("+%s", ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(mandatorySpent, 3), BigDecimal.ZERO, instrument));
    state.limitToday = ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(notNecessaryLimit.signum() < 0 ? BigDecimal.ZERO : notNecessaryLimit, 3), BigDecimal.ZERO, instrument);
    state.limitWeek = ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(savings.signum() < 0 ? BigDecimal.ZERO : savings, 3), BigDecimal.ZERO, instrument);
    state.limitMonth = ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(requiredLimitValue.signum() < 0 ? BigDecimal.ZERO : requiredLimitValue, 3), BigDecimal.ZERO, instrument);
    // The day icon is used only for strictly positive values, and zero or negative values get the
    // night icon.
    state.savingsIcon = (BigDecimal.ZERO.compareTo(accumulatedIncomeValue) < 0) ? R.drawable.day_icon : R.drawable.night_icon;
    state.requiredIcon = (BigDecimal.ZERO.compareTo(requiredRestValue) < 0) ? R.drawable.day_icon : R.drawable.night_icon;
    state.tab = loadSavedTab();
    // The limit line is shown only when the limit differs from the available amount. The label is
    // "can spend" when they are equal. It is "nothing" when the amount is under one hundredth or
    // negative, and "still left" otherwise. For example, limit 1000 and available 0.004 give a
    // visible limit with the "nothing" label.
    state.dayLimitVisible = incomeTotal.compareTo(notNecessaryLimit) != 0;
    state.dayLabel = (incomeTotal.compareTo(notNecessaryLimit) == 0)
        ? ZenUtils.getString(R.string.required_outcome_can_spand)
        : (!ZenUtils.isAtLeastOneHundredth(notNecessaryLimit) || BigDecimal.ZERO.compareTo(notNecessaryLimit) > 0)
        ? ZenUtils.getString(R.string.required_outcome_nothing_to_spend)
        : ZenUtils.getString(R.string.required_outcome_still_left);
    state.dayLimit = ZenUtils.getFormattedString(R.string.required_outcome_from, ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(incomeTotal, 3), BigDecimal.ZERO, instrument));
    state.dayAvailable = ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(notNecessaryLimit.signum() < 0 ? BigDecimal.ZERO : notNecessaryLimit, 3), BigDecimal.ZERO, instrument);
    // The day theme is only 0 or 2: 0 when at least one hundredth and positive, else 2.
    state.dayTheme = (ZenUtils.isAtLeastOneHundredth(notNecessaryLimit) && BigDecimal.ZERO.compareTo(notNecessaryLimit) < 0)
        ? 0
        : 2;
    state.weekLimitVisible = incomeAccumulated.compareTo(savings) != 0;
    state.weekLabel = (incomeAccumulated.compareTo(savings) == 0)
        ? ZenUtils.getString(R.string.required_outcome_can_spand)
        : (ZenUtils.isAtLeastOneHundredth(savings) && BigDecimal.ZERO.compareTo(savings) <= 0)
        ? ZenUtils.getString(R.string.required_outcome_still_left)
        : ZenUtils.getString(R.string.required_outcome_nothing_to_spend);
    state.weekLimit = ZenUtils.getFormattedString(R.string.required_outcome_from, ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(incomeAccumulated, 3), BigDecimal.ZERO, instrument));
    state.weekAvailable = ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(savings.signum() < 0 ? BigDecimal.ZERO : savings, 3), BigDecimal.ZERO, instrument);
    // The theme is 2 when savings are not positive or are under one hundredth. Otherwise it is 1
    // if savings fall short of incomeForecast, else 0. For example, savings 500 against
    // incomeForecast 800 give 1.
    state.weekTheme = (!ZenUtils.isAtLeastOneHundredth(savings) || BigDecimal.ZERO.compareTo(savings) >= 0)
        ? 2
        : (savings.compareTo(incomeForecast) < 0 ? 1 : 0);
    // Unlike day and week, the month limit shows only when the target exceeds the available
    // amount, not whenever the two differ.
    state.monthLimitVisible = notNecessaryTarget.compareTo(requiredLimitValue) > 0;
    state.monthLabel = (notNecessaryTarget.compareTo(requiredLimitValue) == 0)
        ? ZenUtils.getString(R.string.required_outcome_can_spand)
        : (ZenUtils.isAtLeastOneHundredth(requiredLimitValue) && BigDecimal.ZERO.compareTo(requiredLimitValue) <= 0)
        ? ZenUtils.getString(R.string.required_outcome_still_left)
        : ZenUtils.getString(R.string.required_outcome_nothing_to_spend);
    state.monthLimit = ZenUtils.getFormattedString(R.string.required_outcome_from, ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(notNecessaryTarget, 3), BigDecimal.ZERO, instrument));
    state.monthAvailable = ZenUtils.formatCurrencyAmount(ZenUtils.roundDecimal(requiredLimitValue.signum() < 0 ? BigDecimal.ZERO : requiredLimitValue, 3), BigDecimal.ZERO, instrument);
    // The month theme compares outcomeFact with forecastOutcome rather than the available value
    // itself.
    state.monthTheme = (!ZenUtils.isAtLeastOneHundredth(requiredLimitValue) || BigDecimal.ZERO.compareTo(requiredLimitValue) >= 0)
        ? 2
        : (outcomeFact.compareTo(forecastOutcome) < 0 ? 1 : 0);
    return state;
  }

  /**
   * Uses the week-end date, or the month end if the week ends in another month than getCalendar(),
   * so the label never points past the month. DAY_OF_WEEK runs 1 to 7 starting with Sunday, so the
   * array needs seven entries with Sunday at index 0.
   */
  private String weekdayName() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(DateHelper.getWeekEnd(now()));
    if (calendar.get(Calendar.MONTH) != getCalendar().get(Calendar.MONTH))
      calendar.setTime(DateHelper.getMonthEnd(now()));
    return ZenUtils.getStringArray(R.array.required_outcome_till_month)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
  }

  /**
   * Each period handler reselects with the state captured when bindState attached it, then logs an
   * analytics event naming the period.
   */
  private void onDayClicked(WidgetState state, View view) {
    selectTab(0, state);
    DalreTra.logAnalyticsEvent("widget_502030", "clicked", "day");
  }

  private void onWeekClicked(WidgetState state, View view) {
    selectTab(1, state);
    DalreTra.logAnalyticsEvent("widget_502030", "clicked", "week");
  }

  private void onMonthClicked(WidgetState state, View view) {
    selectTab(2, state);
    DalreTra.logAnalyticsEvent("widget_502030", "clicked", "month");
  }

  /**
   * Starts the settings activity with the widget type passed as an extra. It needs no instance
   * fields, so it is static.
   */
  private static void openSettings(View view) {
    Intent intent = new Intent(DalreTra.getCurrentActivity(), WidgetSettingsActivity.class);
    intent.putExtra("EXTRA_WIDGET_TYPE", "50/20/30");
    DalreTra.getCurrentActivity().startActivity(intent);
  }

  private void openInfo(View view) {
    ChatLauncher.openWithText(getActivity(), "16");
  }

  /**
   * Must run on the UI thread. loadState posts it through runOnUiThread.
   */
  private void showState(WidgetState state) {
    bindState(state);
    showZeroState(false);
  }

  private void showEmptyState() {
    showZeroState(true);
  }

  /**
   * Runs on a background thread from refresh(). The computed state is shown only when the settings
   * parse, a calculator exists for today and amounts is non-null. Every other path falls through
   * to the zero state.
   */
  private void loadState() {
    BudgetSplit ratio = parseSettings(DatabaseManager.getDatabase());
    if (ratio != null) {
      BudgetCalculator calculator = forDate(SessionCache.getCurrentUser().userId, new Date());
      if (calculator != null) {
        BudgetAmounts amounts = calculator.getAmounts(ratio.unrequiredPercent);
        BudgetLimits limits = calculator.getLimits(ratio.unrequiredPercent, ratio.requiredPercent);
        if (amounts != null) {
          WidgetState state = buildState(calculator, amounts, limits, ratio);
          DalreTra.runOnUiThread(() -> showState(state));
          return;
        }
      }
    }
    DalreTra.runOnUiThread(() -> showEmptyState());
  }

  /**
   * Codes 0 and 1 select their own picture sets, and any other value selects the _2 set. The
   * progress drawable and the settings tint only distinguish 2. Offsets are reapplied because the
   * new images need new matrices: from current sensor data when started, else centred with zero
   * shift.
   */
  private void applyBoatTheme(int tab) {
    skyView.setImageResource(tab == 0 ? R.drawable.boat_sky : tab == 1 ? R.drawable.boat_sky_1 : R.drawable.boat_sky_2);
    farLandsView.setImageResource(tab == 0 ? R.drawable.boat_far_lands : tab == 1 ? R.drawable.boat_far_lands_1 : R.drawable.boat_far_lands_2);
    landSeaView.setImageResource(tab == 0 ? R.drawable.boat_land_sea : tab == 1 ? R.drawable.boat_land_sea_1 : R.drawable.boat_land_sea_2);
    boatView.setImageResource(tab == 0 ? R.drawable.boat_boat : tab == 1 ? R.drawable.boat_boat_1 : R.drawable.boat_boat_2);
    skyColorView.setImageResource(tab == 0 ? R.color.boat_background : tab == 1 ? R.color.boat_background_1 : R.color.boat_background_2);
    progressBar.setProgressDrawable(ZenUtils.getDrawable(tab == 2 ? R.drawable.widget_502030_progress_2 : R.drawable.widget_502030_progress));
    settingsIcon.setColorFilter(ZenUtils.getResourceColor(tab == 2 ? R.color.boat_progressbar_progress_2 : R.color.boat_progressbar_progress));
    if (started) {
      updateAngles();
    } else {
      applyParallax(0, 0);
    }
  }

  private void showZeroState(boolean visible) {
    zeroStateLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    contentLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
  }

  /**
   * The only public refresh entry point. All database work stays off the UI thread.
   */
  public void refresh() {
    DalreTra.runInBackground(() -> loadState());
  }

  /**
   * Returns early when there is no drawable or before layout gives a size, so nothing is computed
   * on zero dimensions.
   */
  private void fitImageMatrix(ImageView imageView, float dx, float dy) {
    if (imageView.getDrawable() == null || imageView.getWidth() == 0 || imageView.getHeight() == 0)
      return;
    if (imageView.getScaleType() != ImageView.ScaleType.MATRIX)
      imageView.setScaleType(ImageView.ScaleType.MATRIX);
    int drawableWidth = imageView.getDrawable().getIntrinsicWidth();
    int drawableHeight = imageView.getDrawable().getIntrinsicHeight();
    int width = imageView.getWidth();
    int height = imageView.getHeight();
    // Picks the larger scale so the image covers the view. A drawable relatively wider than the
    // view is scaled to fill the height, otherwise to fill the width.
    float scale = ((drawableWidth * height) > (width * drawableHeight)) ? (float) height / drawableHeight : (float) width / drawableWidth;
    float minInnerSpace = ZenUtils.dpToPx(40f);
    // Guarantees at least 40dp of horizontal overflow so there is room to pan sideways.
    if (drawableWidth * scale - width < minInnerSpace) {
      scale = (width + minInnerSpace) / drawableWidth;
    }
    float left = (width - drawableWidth * scale) * 0.5f;
    float top = (height - drawableHeight * scale) * 0.5f;
    float x, y;
    // The shift is clamped between 2*left and 0, keeping the image edges outside the view. For
    // example, with left -50: dx 30 gives x -20, dx 80 gives 0 and dx -80 gives -100. If the image
    // does not overflow, left is at least 0 and x stays 0.
    if (left >= 0 || left + dx >= 0) {
      x = 0;
    } else if (left < 0 && left + dx > 2 * left) {
      x = left + dx;
    } else {
      x = 2 * left;
    }
    if (top >= 0 || top + dy >= 0) {
      y = 0;
    } else if (top < 0 && top + dy > 2 * top) {
      y = top + dy;
    } else {
      y = 2 * top;
    }
    // A single Matrix is reset and rebuilt for each image view.
    imageMatrix.reset();
    imageMatrix.setScale(scale, scale);
    imageMatrix.postTranslate(x, y);
    imageView.setImageMatrix(imageMatrix);
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public void onPause() {
    // Dropping the cached readings keeps a stale gravity or magnetic vector from pairing with
    // fresh data after resume. Clearing started makes the next reading become a new reference, and
    // the layers return to zero offset.
    if (sensorManager != null && primarySensor != null) {
      sensorManager.unregisterListener(this, primarySensor);
      if (secondarySensor != null)
        sensorManager.unregisterListener(this, secondarySensor);
      rotationVector = null;
      accelerometer2 = null;
      geomagnetic = null;
      if (started) {
        started = false;
        applyParallax(0, 0);
      }
    }
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public void onResume() {
    // Sensors are looked up only once. The magnetic sensor is requested only in the fallback case,
    // because getRotationMatrix needs both gravity and geomagnetic readings while the rotation
    // vector needs neither. Lookup failures are reported rather than thrown.
    if (sensorManager == null) {
      try {
        sensorManager = (SensorManager) DalreTra.getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
        primarySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (primarySensor == null) {
          primarySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
          if (primarySensor == null)
            primarySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
          if (primarySensor != null) {
            secondarySensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
          }
        }
      } catch (Exception e) {
        DalreTra.reportError(e);
      }
    }
    if (sensorManager != null && primarySensor != null) {
      sensorManager.registerListener(this, primarySensor, SensorManager.SENSOR_DELAY_UI);
      if (secondarySensor != null)
        sensorManager.registerListener(this, secondarySensor, SensorManager.SENSOR_DELAY_UI);
    }
  }

  /**
   * False until the first rotation matrix is copied into I. onPause resets it, so tilt is always
   * measured from the pose at start or resume.
   */
  private boolean started;
  private float[] geomagnetic;
  private float[] remappedR = new float[16];
  private float[] rotationMatrix = new float[16];
  /**
   * Reference rotation matrix for getAngleChange. The inclination argument of getRotationMatrix is
   * passed null, so this field does not hold inclination.
   */
  private float[] I = new float[16];
  private float[] orientation = new float[3];
  private Matrix imageMatrix = new Matrix();

  /**
   * The first call only stores the reference and marks started. Later calls remap the current
   * matrix to the display rotation and take the angle change against I. Each angle in radians is
   * divided by PI and doubled, so plus or minus PI/2 maps to plus or minus 1 before clamping. A
   * change of PI/4 becomes 0.5. Only orientation[2], the rotation about the y axis, drives the
   * parallax.
   */
  private void updateAngles() {
    if (!started) {
      System.arraycopy(rotationMatrix, 0, I, 0, 16);
      started = true;
      return;
    }
    int worldAxisX = SensorManager.AXIS_X;
    int worldAxisY = SensorManager.AXIS_Y;
    int rotation = ((WindowManager) ZenUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay()
        .getRotation();
    switch (rotation) {
    case Surface.ROTATION_90:
      worldAxisX = SensorManager.AXIS_Y;
      worldAxisY = SensorManager.AXIS_MINUS_X;
      break;
    case Surface.ROTATION_180:
      worldAxisX = SensorManager.AXIS_MINUS_X;
      worldAxisY = SensorManager.AXIS_MINUS_Y;
      break;
    case Surface.ROTATION_270:
      worldAxisX = SensorManager.AXIS_MINUS_Y;
      worldAxisY = SensorManager.AXIS_X;
      break;
    default:
      break;
    }
    float[] previousR;
    if (rotation != Surface.ROTATION_0) {
      SensorManager.remapCoordinateSystem(rotationMatrix, worldAxisX, worldAxisY, remappedR);
      previousR = remappedR;
    } else {
      previousR = rotationMatrix;
    }
    SensorManager.getAngleChange(orientation, previousR, I);
    for (int i = 0; i < orientation.length; i++) {
      orientation[i] = (float) (orientation[i] / Math.PI);
      orientation[i] *= 2;
      if (orientation[i] > 1) {
        orientation[i] = 1;
      }
      if (orientation[i] < -1) {
        orientation[i] = -1;
      }
    }
    applyParallax(orientation[2], 0);
  }

  /**
   * dx is one dp in pixels times -a. Nearer layers move more: the sky 25x, the land and sea 20x,
   * the far lands 15x, and the boat view is translated 5x. At density 2 and a = 0.5, dx is -1, so
   * the sky shifts -25 px and the boat -5 px.
   */
  private void applyParallax(float a, float b) {
    float dx = ZenUtils.dpToPx(10f) / 10 * -a;
    fitImageMatrix(skyView, 25 * dx, 0);
    fitImageMatrix(landSeaView, 20 * dx, 0);
    fitImageMatrix(farLandsView, 15 * dx, 0);
    boatView.setTranslationX(dx * 5);
  }

  private void onRotationVector(float[] values) {
    SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
    updateAngles();
  }

  /**
   * Does nothing until both vectors exist, so with gravity or accelerometer input the picture
   * stays still until a magnetic reading arrives.
   */
  private void onRotationMatrix(float[] gravity, float[] geomagnetic) {
    if (gravity == null || geomagnetic == null) {
      return;
    }
    SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
    updateAngles();
  }

  private float[] rotationVector;
  private float[] accelerometer2;

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Events without values are ignored.
    if (event == null || event.values == null) {
      return;
    }
    if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
      if (accelerometer2 == null) {
        accelerometer2 = new float[3];
      }
      accelerometer2[0] = event.values[0];
      accelerometer2[1] = event.values[1];
      accelerometer2[2] = event.values[2];
      onRotationMatrix(accelerometer2, geomagnetic);
    } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      if (accelerometer2 == null) {
        accelerometer2 = new float[3];
      }
      // A low-pass filter moves each axis 30% toward the new reading. Starting from zeros, a
      // steady 9.8 gives 2.94, then 5.0, then about 6.44, so the first readings lag.
      float alpha = 0.3f;
      accelerometer2[0] = accelerometer2[0] + (event.values[0] - accelerometer2[0]) * alpha;
      accelerometer2[1] = accelerometer2[1] + (event.values[1] - accelerometer2[1]) * alpha;
      accelerometer2[2] = accelerometer2[2] + (event.values[2] - accelerometer2[2]) * alpha;
      onRotationMatrix(accelerometer2, geomagnetic);
    } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
      if (geomagnetic == null) {
        geomagnetic = new float[3];
      }
      geomagnetic[0] = event.values[0];
      geomagnetic[1] = event.values[1];
      geomagnetic[2] = event.values[2];
      onRotationMatrix(accelerometer2, geomagnetic);
    } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
      // The array is sized from the first event, with at most four components kept. The fourth is
      // copied only when present.
      if (rotationVector == null) {
        rotationVector = new float[Math.min(event.values.length, 4)];
      }
      rotationVector[0] = event.values[0];
      rotationVector[1] = event.values[1];
      rotationVector[2] = event.values[2];
      if (event.values.length > 3) {
        rotationVector[3] = event.values[3];
      }
      onRotationVector(rotationVector);
    }
  }

  /**
   * Accuracy changes are ignored.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /**
   * Persists the choice, restyles the three buttons and shows the matching period fields. Any
   * index other than 0 or 1 falls to the month fields.
   */
  private void selectTab(int tab, WidgetState state) {
    selectedTab = tab;
    saveTab(tab);
    styleTabButton(tab == 0, todayButton);
    styleTabButton(tab == 1, weekButton);
    styleTabButton(tab == 2, monthButton);
    limitText.setVisibility((tab == 0 ? state.dayLimitVisible : tab == 1 ? state.weekLimitVisible : state.monthLimitVisible) ? View.VISIBLE : View.GONE);
    availableLabel.setText(tab == 0 ? state.dayLabel : tab == 1 ? state.weekLabel : state.monthLabel);
    limitText.setText(tab == 0 ? state.dayLimit : tab == 1 ? state.weekLimit : state.monthLimit);
    availableValue.setText(tab == 0 ? state.dayAvailable : tab == 1 ? state.weekAvailable : state.monthAvailable);
    applyBoatTheme(tab == 0 ? state.dayTheme : tab == 1 ? state.weekTheme : state.monthTheme);
  }

  /**
   * Expects the button to be a ViewGroup whose first two children are TextViews: a title and a
   * secondary line.
   */
  private void styleTabButton(boolean active, View view) {
    view.setBackgroundColor(ZenUtils.getResourceColor(active ? R.color.button_link : R.color.secondary_background));
    ViewGroup viewGroup = (ViewGroup) view;
    ((TextView) viewGroup.getChildAt(0)).setTextColor(ZenUtils.getResourceColor(active ? R.color.white : R.color.black));
    ((TextView) viewGroup.getChildAt(1)).setTextColor(ZenUtils.getResourceColor(active ? R.color.white : R.color.text_secondary));
  }

  /**
   * Sets every view from the state. The final selectTab call then overwrites the limit text,
   * label, visibility and theme with the values for the saved tab, so the per-tab fields are what
   * the user finally sees.
   */
  private void bindState(WidgetState state) {
    progressBar.setProgress(state.progress);
    requiredRest.setText(state.requiredRest);
    requiredLimit.setText(state.requiredLimit);
    savings.setText(state.savings);
    savingsLimit.setText(state.savingsLimit);
    balanceIncome.setText(state.balanceIncome);
    limitToday.setText(state.limitToday);
    limitWeek.setText(state.limitWeek);
    limitMonth.setText(state.limitMonth);
    savingsIcon.setImageResource(state.savingsIcon);
    requiredIcon.setImageResource(state.requiredIcon);
    limitText.setText(state.limitText);
    availableLabel.setText(state.availableLabel);
    selectedTab = state.tab;
    applyBoatTheme(state.theme);
    limitText.setVisibility(state.limitVisible ? View.VISIBLE : View.GONE);
    styleTabButton(selectedTab == 0, todayButton);
    styleTabButton(selectedTab == 1, weekButton);
    styleTabButton(selectedTab == 2, monthButton);
    ((TextView) ((ViewGroup) weekButton).getChildAt(0)).setText(weekdayName());
    ((TextView) ((ViewGroup) monthButton).getChildAt(0)).setText(Scheduler.getInstance().getString("month_in_" + getCalendar().get(Calendar.MONTH)));
    // The listeners capture this state object, and the next bindState replaces them with ones
    // bound to the newer state.
    todayButton.setOnClickListener(view -> onDayClicked(state, view));
    weekButton.setOnClickListener(view -> onWeekClicked(state, view));
    monthButton.setOnClickListener(view -> onMonthClicked(state, view));
    selectTab(state.tab, state);
  }
}
