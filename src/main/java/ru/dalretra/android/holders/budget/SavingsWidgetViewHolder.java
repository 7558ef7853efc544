/*
 * Shows a budget card that suggests an amount to move into savings, then makes that transfer
 * through a connected plugin. On construction and on each refresh, the settings are read on the
 * calling thread. A SuggestionFinder then runs in the background and keeps the first candidate
 * with a positive sum, and the result is bound on the UI thread into two sum buttons, a balance
 * and a message. Tapping a sum, or entering another one, opens a ConfirmDialog. Confirming logs an
 * analytics ratio and runs makeTransfer on an io scheduler, whose boolean or error comes back on
 * the main thread and switches the State. State shared across these steps includes lastSuggestion,
 * the button listeners that bindSuggestion and setState swap, and the last savings date kept in
 * preferences, which later suggestions read back.
 */
package ru.dalretra.android.holders.budget;

import ru.dalretra.android.fragments.SavingsWidgetSettingsFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.WidgetSettingsActivity;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;
import ru.dalretra.android.zenplugin.ZPException;
import ru.dalretra.android.support.ResultCallback;
import ru.dalretra.android.zenplugin.ZenPlugin;
import ru.dalretra.android.zenplugin.ZenPluginManager;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.mobile.domain.model.entity.Connection;

import io.reactivex.SingleEmitter;
import ru.dalretra.android.support.FailureCallback;

public class SavingsWidgetViewHolder extends BudgetHolder {
	private final View sumChoiceLayout;
	private final View otherSumLayout;
	private final View successMessage;
	private final View progressBar;
	private final TextView sumText;
	private final TextView messageText;

	private final TextView sum1Button;
	private final TextView sum2Button;
	private final EditText sumField;
	private final View okButton;

	/**
	 * Written on the UI thread by onSuggestionReady and read by the ZERO_STATE handlers and
	 * onTransferDialogConfirmed, which only use it to compute the logged ratio; it stays null
	 * until the first background load finishes.
	 */
	private TransferSuggestion lastSuggestion;

	public SavingsWidgetViewHolder(ViewGroup parent, int containerId) {
		super(parent);
		// The layout is inflated into the child container found by containerId inside parent, not
		// into parent itself.
		ViewGroup frame = (ViewGroup) parent.findViewById(containerId);
		View view = ZenUtils.inflateLayout(R.layout.widget_savings, frame);
		frame.addView(view);

		sumChoiceLayout = view.findViewById(R.id.sum_choice_layout);
		otherSumLayout = view.findViewById(R.id.other_sum_layout);

		successMessage = view.findViewById(R.id.success_message);

		sum1Button = (TextView) view.findViewById(R.id.sum_1_button);
		sum2Button = (TextView) view.findViewById(R.id.sum_2_button);
		sumField = (EditText) view.findViewById(R.id.sum_field);

		progressBar = view.findViewById(R.id.progress_bar);

		sumText = (TextView) view.findViewById(R.id.sum);
		messageText = (TextView) view.findViewById(R.id.message);
		okButton = view.findViewById(R.id.ok_button);

		view.findViewById(R.id.other_sum_button).setOnClickListener(this::onOtherSumClicked);
		view.findViewById(R.id.cancel_button).setOnClickListener(this::onOtherSumCancelled);
		// This is the initial listener; bindSuggestion replaces it with onSubmitClicked and
		// setState(ZERO_STATE) with onSumFieldConfirmed, so the OK button's behaviour depends on
		// the last bound state.
		okButton.setOnClickListener(this::onSubmitButtonClicked);
		view.findViewById(R.id.widget_settings).setOnClickListener(this::onSettingsClicked);

		// Starts the first background load, so the card shows the default layout state until
		// onSuggestionReady binds data.
		refresh();
	}

	private TransferSuggestion buildSuggestion() {
		// Reads the budget split from the database and the current user's instrument, so this must
		// run off the UI thread, as loadSuggestionAsync does.
		BudgetSplit settings = loadBudgetSplit(DatabaseManager.getDatabase());
		User user = SessionCache.getCurrentUser();
		Instrument instrument = user.getInstrument();
		Date date = new Date();
		Date last = getLastSavingsDate();
		return new SuggestionFinder(date, settings, instrument, last).findSuggestion();
	}

	private void bindSuggestion(final TransferSuggestion suggestion, SavingsWidgetSettingsFragment.Settings settingsData) {
		BigDecimal sum = suggestion.suggestedSum;
		// A null or zero suggestion still gets buttons: with 0 the buttons read 200 and 100.
		if (sum == null || sum.signum() == 0) {
			sum = new BigDecimal(200);
		} else {
			sum = suggestion.suggestedSum;
		}
		final BigDecimal sum1 = sum;
		// divide with only a rounding mode keeps the scale of sum1, so 151 becomes 76 (75.5
		// rounded half up), while 150.00 becomes 75.00.
		final BigDecimal sum2 = sum1.divide(new BigDecimal(2), BigDecimal.ROUND_HALF_UP);
		// A zero suggestion is forced onto the -2 message; otherwise the days field picks the
		// message below, where negative values are codes set by the finder, not day counts.
		long suggestedDaysCount = suggestion.suggestedSum.signum() == 0 ? -2 : suggestion.days;

		sum2Button.setText(ZenUtils.formatCurrencyAmount(sum2, BigDecimal.ZERO, suggestion.instrument));
		sum1Button.setText(ZenUtils.formatCurrencyAmount(sum1, BigDecimal.ZERO, suggestion.instrument));

		// Without saved settings, or when either saved account no longer resolves, the card falls
		// into ZERO_STATE, whose handlers prompt for widget settings instead of transferring.
		if (settingsData == null || SessionCache.getAccountById(settingsData.incomeAccountId) == null || SessionCache.getAccountById(settingsData.outcomeAccountId) == null) {
			setState(State.ZERO_STATE);
		} else {
			Account from = SessionCache.getAccountById(settingsData.outcomeAccountId);
			Account to = SessionCache.getAccountById(settingsData.incomeAccountId);
			// Both buttons capture the accounts resolved now; the two confirm paths differ only in
			// which handler logs and starts the transfer.
			sum2Button.setOnClickListener(view -> confirmTransfer(sum2, from, to, suggestion, settingsData, view));
			sum1Button.setOnClickListener(view -> confirmSuggestionTransfer(sum1, from, to, suggestion, settingsData, view));
			okButton.setOnClickListener(this::onSubmitClicked);
			setState(State.SUM_CHOICE);
		}

		sumText.setText(ZenUtils.formatCurrencyAmount(suggestion.balance, BigDecimal.ZERO, suggestion.instrument));

		// -3 comes from the yesterday fallback in suggestFromPercent, -1 from
		// findFromPreviousWeek, -2 from suggestFromAverage or a zero sum, and 0 from the
		// percent-of-today case, which leaves days unset.
		switch ((int) suggestedDaysCount) {
			case -3:
				messageText.setText(ZenUtils.getFormattedString(R.string.widget_savings_saved_yesterday,
						ZenUtils.formatCurrencyAmount(suggestion.savedPrevious, BigDecimal.ZERO, suggestion.instrument),
						ZenUtils.formatCurrencyAmount(suggestion.suggestedSum, BigDecimal.ZERO, suggestion.instrument)));
				break;
			case -2:
				messageText.setText(ZenUtils.getFormattedString(R.string.widget_savings_make_transfer,
						ZenUtils.formatCurrencyAmount(suggestion.suggestedSum, BigDecimal.ZERO, suggestion.instrument)));
				break;
			case -1:
				messageText.setText(ZenUtils.getFormattedString(R.string.widget_savings_previous_week_saved,
						ZenUtils.formatCurrencyAmount(suggestion.suggestedSum, BigDecimal.ZERO, suggestion.instrument)));
				break;
			case 0:
				// With nothing saved previously the message is left as it was, which also avoids
				// dividing by zero below.
				if (suggestion.savedPrevious.signum() > 0) {
					messageText.setText(ZenUtils.getFormattedString(R.string.widget_savings_saved_today,
							ZenUtils.formatCurrencyAmount(suggestion.savedPrevious, BigDecimal.ZERO, suggestion.instrument),
							ZenUtils.formatCurrencyAmount(suggestion.suggestedSum, BigDecimal.ZERO, suggestion.instrument),
							ZenUtils.formatDecimal(suggestion.suggestedSum.divide(suggestion.savedPrevious, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)))));
				}
				break;
			default:
				messageText.setText(ZenUtils.getFormattedString(R.string.widget_savings_days_saved,
						String.valueOf(suggestion.days) + " " + ZenUtils.getQuantityString(R.plurals.plural_days, (int) suggestion.days),
						ZenUtils.formatCurrencyAmount(suggestion.suggestedSum, BigDecimal.ZERO, suggestion.instrument)));
				break;
		}
	}

	/**
	 * Holds one evaluation moment and the inputs used to build candidate suggestions; each finder
	 * method reads these fields and none of them changes them.
	 */
	class SuggestionFinder {
		Date now;
		BudgetSplit settings;
		Instrument instrument;
		Date lastTransferDate;

		SuggestionFinder(Date now, BudgetSplit settings, Instrument instrument, Date lastTransferDate) {
			this.now = now;
			this.settings = settings;
			this.instrument = instrument;
			this.lastTransferDate = lastTransferDate;
		}

		/**
		 * Tries candidates in a fixed order (percent of today's spending, the period since the
		 * last transfer, last week on a week-start day, the month on a month-start day, then a
		 * monthly average) and returns the first whose sum is positive, with the current forecast
		 * balance attached.
		 */
		TransferSuggestion findSuggestion() {
			BudgetCalculator nowSnapshot = forDate(instrument.lid, now);

			if (nowSnapshot == null) {
				// No budget data for today means no suggestion at all; onSuggestionReady then
				// binds an empty one.
				return null;
			}

			BigDecimal nowBalance = nowSnapshot.getForecastTotals().sum;

			// Without a budget split only the balance can be shown; the suggested sum stays zero.
			if (settings == null) {
				TransferSuggestion suggestion = new TransferSuggestion();
				suggestion.balance = nowBalance == null ? BigDecimal.ZERO : nowBalance;
				return suggestion;
			}

			TransferSuggestion fromToday;
			TransferSuggestion fromWeek;
			TransferSuggestion fromMonth;
			TransferSuggestion fromAverage;
			TransferSuggestion fromPercent;

			fromPercent = suggestFromPercent(nowSnapshot);

			if (fromPercent != null && fromPercent.suggestedSum.signum() > 0) {
				fromPercent.balance = nowBalance;
				return fromPercent;
			}

			BudgetCalculator todaySnapshot = calculate(instrument.lid, now,
					lastTransferDate != null ? lastTransferDate : null, lastTransferDate != null);
			fromToday = buildFromSnapshot(todaySnapshot);

			if (fromToday != null && fromToday.suggestedSum.signum() > 0) {
				fromToday.balance = nowBalance;
				return fromToday;
			}

			Date month = DateHelper.getMonthStart(now);
			Date week = DateHelper.getWeekStart(now);

			// The week candidate is only tried on the first day of the week, and the month
			// candidate below only on the first day of the month.
			if (DateHelper.daysBetween(now, week) == 0) {
				fromWeek = findFromPreviousWeek();

				if (fromWeek != null && fromWeek.suggestedSum.signum() > 0) {
					fromWeek.balance = nowBalance;
					return fromWeek;
				}
			}

			if (DateHelper.daysBetween(now, month) == 0) {
				fromMonth = findFromToday();

				if (fromMonth != null && fromMonth.suggestedSum.signum() > 0) {
					fromMonth.balance = nowBalance;
					return fromMonth;
				}
			}

			// The average uses today's budget totals from nowSnapshot but the limits of
			// todaySnapshot.
			fromAverage = suggestFromAverage(nowSnapshot.getBudgetTotals(), todaySnapshot);

			if (fromAverage != null && fromAverage.suggestedSum.signum() > 0) {
				fromAverage.balance = nowBalance;
				return fromAverage;
			}

			TransferSuggestion suggestion = new TransferSuggestion();
			suggestion.balance = nowBalance;

			return suggestion;
		}

		/**
		 * Despite its use for the month-start case, the snapshot runs from the start of the month;
		 * the days field is set only when the daily amount is positive, and the sum is clamped to
		 * the range 0 to fixedRemainder.
		 */
		TransferSuggestion findFromToday() {
			Date month = DateHelper.getMonthStart(now);
			Date week = DateHelper.getWeekStart(now);

			TransferSuggestion suggestion = new TransferSuggestion();

			BudgetCalculator snap = calculate(instrument.lid, month, null, true);

			if (snap == null) {
				return null;
			}

			suggestion.instrument = instrument;

			BigDecimal dailyAmount = snap.getDailyAmount(settings.flexible);

			if (BigDecimal.ZERO.compareTo(dailyAmount) < 0) {
				// Days from the month start to the week start, later shown in the default message.
				suggestion.days = DateHelper.daysBetween(month, week);
				suggestion.suggestedSum = dailyAmount.min(snap.getLimits(settings.flexible, settings.fixed).fixedRemainder)
						.max(BigDecimal.ZERO);
			}

			return suggestion;
		}

		/**
		 * Looks back over the previous week when that week lies inside the current month, or when
		 * the month starts on this week's start, and marks the result with -1; otherwise, if the
		 * month began earlier this week, it uses the stretch from the month start. Returns null
		 * when no branch yields a positive daily amount.
		 */
		TransferSuggestion findFromPreviousWeek() {
			Date week = DateHelper.getWeekStart(now);
			Date month = DateHelper.getMonthStart(now);

			TransferSuggestion suggestion = new TransferSuggestion();

			suggestion.instrument = instrument;

			// Seven days before this week's start, i.e. the start of the previous week.
			Date lastWeek = DateHelper.addPeriod(week, -7);

			if (DateHelper.compareDays(lastWeek, month) >= 0 || DateHelper.compareDays(month, week) == 0) {
				BudgetCalculator snap = calculate(instrument.lid, lastWeek, null, true);

				if (snap == null) {
					return null;
				}

				BigDecimal dailyAmount = snap.getDailyAmount(settings.flexible);

				if (BigDecimal.ZERO.compareTo(dailyAmount) < 0) {
					suggestion.days = -1;
					suggestion.suggestedSum = dailyAmount.min(snap.getLimits(settings.flexible, settings.fixed).fixedRemainder)
							.max(BigDecimal.ZERO);
					return suggestion;
				}
			} else if (DateHelper.compareDays(month, week) < 0) {
				BudgetCalculator snap = calculate(instrument.lid, month, null, true);

				if (snap == null) {
					return null;
				}

				BigDecimal dailyAmount = snap.getDailyAmount(settings.flexible);

				if (BigDecimal.ZERO.compareTo(dailyAmount) < 0) {
					suggestion.days = DateHelper.daysBetween(month, week);
					suggestion.suggestedSum = dailyAmount.min(snap.getLimits(settings.flexible, settings.fixed).fixedRemainder)
							.max(BigDecimal.ZERO);
					return suggestion;
				}
			}
			return null;
		}

		/**
		 * Turns a period snapshot into a suggestion: the remaining daily amount is adjusted
		 * against the daily limit, then clamped to the range 0 to fixedRemainder.
		 */
		TransferSuggestion buildFromSnapshot(BudgetCalculator snap) {
			TransferSuggestion suggestion = new TransferSuggestion();

			if (snap == null) {
				return null;
			}

			BigDecimal remaining = snap.getAmounts(settings.flexible).daily;
			BudgetLimits limits = snap.getLimits(settings.flexible, settings.fixed);
			BigDecimal available = snap.adjustAvailable(remaining, limits.dailyLimit);

			PeriodTotals periodTotals = snap.getPeriodTotals();

			// When nothing is available the sum stays at its zero default and days stays 0, so
			// findSuggestion moves on to the next candidate.
			if (available.signum() != 0) {
				suggestion.suggestedSum = available.min(limits.fixedRemainder).max(BigDecimal.ZERO);
				suggestion.days = periodTotals.days;
			}

			suggestion.instrument = instrument;

			return suggestion;
		}

		/**
		 * Suggests a share of today's spending, by default 20 percent, so 1000 spent gives about
		 * 200; if that is too small, or a transfer was already made per the daysBetween check, it
		 * tries 20 percent of yesterday's spending instead, marked -3.
		 */
		TransferSuggestion suggestFromPercent(BudgetCalculator calc) {
			if (calc == null) {
				return null;
			}

			TransferSuggestion suggestion = new TransferSuggestion();
			suggestion.instrument = instrument;
			BudgetTotals budgetTotals = calc.getBudgetTotals();
			float savingsPercent = settings.savings == 0 ? 20 : settings.savings; // 20% by default
			// The float share passes through a double, so 20 becomes a BigDecimal close to 0.2
			// rather than exactly 0.2.
			BigDecimal percent = new BigDecimal(savingsPercent / (float) 100);
			suggestion.suggestedSum = budgetTotals.spentToday.multiply(percent);

			if (isWorthTransferring(suggestion.suggestedSum, instrument)) {
				// A transfer recorded within the current day, where daysBetween is not above 0,
				// suppresses today's suggestion.
				if (lastTransferDate == null || DateHelper.daysBetween(now, lastTransferDate) > 0) {
					suggestion.savedPrevious = budgetTotals.spentToday;
				} else {
					suggestion.suggestedSum = BigDecimal.ZERO;
				}
			} else {
				suggestion.suggestedSum = BigDecimal.ZERO;
			}

			if (BigDecimal.ZERO.compareTo(suggestion.suggestedSum) == 0) {
				// The yesterday fallback needs the last transfer to be more than one day back, or
				// no transfer at all, and always uses a fixed 20 percent, independent of
				// settings.savings.
				if (lastTransferDate == null || DateHelper.daysBetween(now, lastTransferDate) > 1) {
					suggestion.suggestedSum = budgetTotals.spentYesterday.multiply(new BigDecimal(0.2)); // уточняем, а нельзя ли заранее...
					if (isWorthTransferring(suggestion.suggestedSum, instrument)) {
						suggestion.savedPrevious = budgetTotals.spentYesterday;
						suggestion.days = -3;
					} else {
						suggestion.suggestedSum = BigDecimal.ZERO;
					}
				}
			}

			return suggestion;
		}

		/**
		 * Spreads the savings share of the monthly budget over the days of the month: a total of
		 * 30000 at 20 percent over 30 days gives 200, clamped to the range 0 to fixedRemainder.
		 * Non-positive totals return null.
		 */
		TransferSuggestion suggestFromAverage(BudgetTotals budgetTotals, BudgetCalculator calc) {
			if (budgetTotals == null || calc == null || BigDecimal.ZERO.compareTo(budgetTotals.total) >= 0) {
				return null;
			}

			Date month = DateHelper.getMonthStart(now);
			float savingsPercent = settings.savings == 0 ? 20 : settings.savings; // 20% by default
			BigDecimal percent = new BigDecimal(savingsPercent / (float) 100);
			TransferSuggestion suggestion = new TransferSuggestion();
			suggestion.instrument = instrument;

			// Always true here, since totals of 0 or less already returned null above.
			if (BigDecimal.ZERO.compareTo(budgetTotals.total) < 0) {
				Calendar monthCalendar = Calendar.getInstance();
				monthCalendar.setTime(month);
				suggestion.suggestedSum = percent.multiply(budgetTotals.total)
						.divide(new BigDecimal(monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)), BigDecimal.ROUND_HALF_UP);

				BudgetLimits limits = calc.getLimits(settings.flexible, settings.fixed);

				suggestion.suggestedSum = suggestion.suggestedSum.min(limits.fixedRemainder)
						.max(BigDecimal.ZERO);

				if (isWorthTransferring(suggestion.suggestedSum, instrument)) {
					// -2 selects the make-transfer message in bindSuggestion.
					suggestion.days = -2;
				} else {
					suggestion.suggestedSum = BigDecimal.ZERO;
				}
			}
			return suggestion;
		}
	}

	private Date getLastSavingsDate() {
		// The stored value is epoch milliseconds written by saveLastSavingsDate; the -1 default,
		// or any non-positive value, means no transfer yet and yields null.
		long lastTransferDateTime = DalreTra.getPreferences().getLong("LAST_SAVINGS_DATE_PREFERENCE", -1);
		Date lastTransferDate = null;

		if (lastTransferDateTime > 0) {
			lastTransferDate = new Date(lastTransferDateTime);
		}
		return lastTransferDate;
	}

	/**
	 * An amount is worth moving only if it is at least one hundredth and its conversion to the
	 * instrument keyed "RUB" is 30 or more; when that instrument is not in the session cache the
	 * answer is false.
	 */
	boolean isWorthTransferring(BigDecimal amount, Instrument instrument) {
		if (ZenUtils.isAtLeastOneHundredth(amount)) {
			ObjectTable rub = SessionCache.getInstrumentByKey("RUB");
			if (rub != null) {
				BigDecimal amountRub = Instrument.convertAmount(amount, instrument.lid,
						rub.lid);
				// Для рублей порог 30
				if (new BigDecimal(30).compareTo(amountRub) <= 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Also hides the keyboard; empty text, text that is not a number, zero and negative values all
	 * give null.
	 */
	private BigDecimal parseSumField() {
		try {
			ZenUtils.hideSoftInput(sumField);
			BigDecimal sum = new BigDecimal(sumField.getText().toString());
			if (sum.signum() > 0) {
				return sum;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	private void showError(ZPException e) {
		new android.app.AlertDialog.Builder(itemView.getContext())
				.setTitle(null)
				.setMessage(e.getMessage())
				.setPositiveButton(R.string.ok_button, null)
				.show();
	}

	private void confirmTransfer(final BigDecimal sum, final Account from, final Account to,
								 final TransferSuggestion suggestion, SavingsWidgetSettingsFragment.Settings settingsData, View view) {
		// dialog and which are only passed through; the transfer uses the sum and settings
		// captured when the dialog was built.
		DialogInterface.OnClickListener listener = (dialog, which) ->
				onTransferConfirmed(sum, suggestion, settingsData, dialog, which);

		showConfirmDialog(sum, from, to, listener);

	}

	private void confirmSuggestionTransfer(final BigDecimal sum, final Account from,
										   final Account to, final TransferSuggestion suggestion, SavingsWidgetSettingsFragment.Settings settingsData, View view) {
		DialogInterface.OnClickListener listener = (dialog, which) ->
				onSuggestionTransferConfirmed(sum, suggestion, settingsData, dialog, which);

		showConfirmDialog(sum, from, to, listener);

	}

	/**
	 * Transfers the given amount between the accounts through the first
	 * plugin connection that supports both of them
	 */
	private void makeTransfer(final String from, final String to, final BigDecimal amount,
							  final SingleEmitter emitter) {
		// Zero or negative amounts are rejected up front, so plugins only ever see positive sums.
		if (from == null || to == null || amount == null || BigDecimal.ZERO.compareTo(amount) >= 0) {
			emitter.onError(new Exception("Invalid params for function 'makeTransfer'"));

			return;
		}

		// Connections are matched by the ordinal of the status enum as stored, so reordering that
		// enum changes which rows are skipped.
		String sql = "SELECT pluginID, id FROM `plugin_connection` WHERE status != " +
				Connection.Status.INVALID_PREFERENCES.ordinal();

		Cursor cursor = null;

		try {
			cursor = DatabaseManager.getDatabase().rawQuery(sql, null);

			while (cursor.moveToNext()) {
				String pluginId = ObjectTable.readCursorValue(String.class, cursor, 0);
				String connectionId = ObjectTable.readCursorValue(String.class, cursor, 1);

				try {
					// A failed download is ignored, and the connection is still tried with
					// whatever plugin is at hand.
					ZenPluginManager.downloadPlugin(pluginId);
				} catch (Exception e) {
				}

				try {
					ZenPlugin plugin = new ZenPlugin(pluginId, connectionId);

					if (plugin.hasTransfer() && plugin.hasAccountMapping(from) && plugin.hasAccountMapping(to)) {
						// The emitter is completed later by PluginCallback, not by this method,
						// once the asynchronous transfer reports back.
						plugin.transferAsync(from, to, amount, new PluginCallback(emitter));

						return;
					}
				} catch (Exception e) {
					// An error in one connection is reported to the emitter, and the loop
					// ends there.
					emitter.onError(e);

					return;
				}
			}

			// no connected plugin can transfer between these accounts
			emitter.onSuccess(false);
		} catch (Exception e) {
			DalreTra.reportError(e);
			// Database failures are reported through DalreTra.reportError and surface as
			// UnhandledException, which onTransferError shows without a dialog.
			emitter.onError(new UnhandledException());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void onTransferConfirmed
			(final BigDecimal sum,
			 final TransferSuggestion suggestion,
			 SavingsWidgetSettingsFragment.Settings settingsData,
			 DialogInterface dialog,
			 int which) {
		// Logs the chosen sum against the suggested one, then transfers from the outcome account
		// into the income account.
		logTransfer(sum, suggestion.suggestedSum);

		// UI: state "in progress"
		startTransfer(settingsData.outcomeAccountId, settingsData.incomeAccountId, sum);
	}

	private void onSuggestionTransferConfirmed
			(final BigDecimal sum,
			 final TransferSuggestion suggestion,
			 SavingsWidgetSettingsFragment.Settings settingsData,
			 DialogInterface dialog,
			 int which) {
		logTransfer(sum, suggestion.suggestedSum);

		// UI: state "in progress"
		startTransfer(settingsData.outcomeAccountId, settingsData.incomeAccountId, sum);
	}

	/**
	 * Used as the OK listener once bindSuggestion has run with valid settings; same behaviour as
	 * onSubmitButtonClicked.
	 */
	private void onSubmitClicked(View view) {
		submitTransfer();
	}

	/**
	 * ZERO_STATE handler: no transfer is possible yet, so it asks the user to open settings and
	 * logs the tap as if the full suggestion had been chosen.
	 */
	private void onSum1Clicked(View view) {
		BigDecimal suggestedSum = lastSuggestion != null ? lastSuggestion.suggestedSum : null;

		showSettingsDialog();
		logTransfer(suggestedSum, suggestedSum);
	}

	private void onSum2Clicked(View view) {
		BigDecimal suggestedSum = lastSuggestion != null ? lastSuggestion.suggestedSum : null;
		// Same halving as the second button in bindSuggestion, so the logged ratio comes out as
		// 0.5.
		BigDecimal sum2 = suggestedSum == null ? null : suggestedSum.divide(new BigDecimal(2), BigDecimal.ROUND_HALF_UP);

		showSettingsDialog();
		logTransfer(sum2, suggestedSum);
	}

	private void onSumFieldConfirmed(View view) {
		BigDecimal sum = parseSumField();
		BigDecimal suggestedSum = lastSuggestion != null ? lastSuggestion.suggestedSum : null;

		showSettingsDialog();
		logTransfer(sum, suggestedSum);
	}

	private void onOtherSumClicked(View view) {
		setState(State.OTHER_SUM);
	}

	private void returnToSumChoice() {
		setState(State.SUM_CHOICE);
	}

	private void onOtherSumCancelled(View view) {
		setState(State.SUM_CHOICE);
		ZenUtils.hideSoftInput(sumField);
	}

	private void onSubmitButtonClicked(View view) {
		submitTransfer();
	}

	private void onSettingsClicked(View view) {
		openWidgetSettings();
	}

	private void onSettingsDialogOk(DialogInterface dialog, int which) {
		openWidgetSettings();
	}

	/**
	 * The transfer uses the sum captured when the dialog opened; the field is parsed again only
	 * for the logged ratio, so edits made after opening the dialog affect the log and not the
	 * amount.
	 */
	private void onTransferDialogConfirmed
			(final Account finalFrom,
			 final Account finalTo,
			 final BigDecimal sum,
			 DialogInterface dialog,
			 int which) {
		BigDecimal parsed = parseSumField();
		BigDecimal suggested = lastSuggestion != null ? lastSuggestion.suggestedSum : null;
		logTransfer(parsed, suggested);

		// UI: state "in progress"
		startTransfer(finalFrom.id, finalTo.id, sum);
	}

	/**
	 * Success records today's date, which suppresses the same-day percent suggestion on the next
	 * refresh; false means no plugin could handle the accounts.
	 */
	private void onTransferResult(Boolean result) {
		if (result) {
			setState(SavingsWidgetViewHolder.State.TRANSFER_SUCCESS);
			saveLastSavingsDate(new Date());
		} else {
			setState(SavingsWidgetViewHolder.State.SUM_CHOICE);
			showError(new ZPException(ZenUtils.getString(R.string.widget_savings_transfer_not_supported), true));
		}
	}

	private void onTransferError(Throwable throwable) {
		// UnhandledException has already gone through DalreTra.reportError in makeTransfer, so no
		// dialog is shown for it; every error path returns the card to SUM_CHOICE.
		if (!(throwable instanceof SavingsWidgetViewHolder.UnhandledException)) {
			showError(new ZPException(throwable.getMessage()));
		}
		setState(SavingsWidgetViewHolder.State.SUM_CHOICE);
	}

	private void onSuggestionReady(TransferSuggestion suggestion, SavingsWidgetSettingsFragment.Settings data) {
		lastSuggestion = suggestion;

		// A missing result is bound as an empty suggestion with zero sums, so bindSuggestion shows
		// the 200 and 100 defaults.
		if (suggestion == null || suggestion.suggestedSum == null) {
			bindSuggestion(new TransferSuggestion(), data);

			return;
		}

		bindSuggestion(suggestion, data);
	}

	/**
	 * Runs on the background thread started by refresh and posts only the binding to the UI
	 * thread, because the views must not be touched here.
	 */
	private void loadSuggestionAsync(SavingsWidgetSettingsFragment.Settings data) {
		TransferSuggestion suggestion = buildSuggestion();
		DalreTra.runOnUiThread(() -> onSuggestionReady(suggestion, data));
	}

	private void startTransfer(String fromAccountId, String toAccountId, BigDecimal sum) {
		setState(State.PROGRESS);

		// The plugin lookup and transfer run on the io scheduler; results come back on the main
		// thread, where setState and dialogs are allowed.
		io.reactivex.Single.create(emitter -> makeTransfer(fromAccountId, toAccountId, sum, emitter))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(result -> onTransferResult((Boolean) result), throwable -> onTransferError(throwable));
	}

	/**
	 * Logs the chosen-to-suggested ratio with one decimal: 100 of 200 logs "0.5", the full
	 * suggestion logs "1.0", and any null or zero value logs "other".
	 */
	private void logTransfer(BigDecimal sum, BigDecimal suggestedSum) {
		String suggestionType;
		if (sum == null || suggestedSum == null || sum.signum() == 0 || suggestedSum.signum() == 0) {
			suggestionType = "other";
		} else {
			suggestionType = String.valueOf(sum.divide(suggestedSum, 1, BigDecimal.ROUND_HALF_UP));
		}
		DalreTra.logAnalyticsEvent("widget_502030", "transferred", suggestionType);
	}

	/**
	 * A minimal OK/Cancel dialog whose message and OK action are set through the setters before
	 * show is called.
	 */
	public static class ConfirmDialog extends DialogFragment {
		private String message = "";
		private DialogInterface.OnClickListener confirmListener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Built on DalreTra's current activity rather than on the fragment's own context.
			return new AlertDialog.Builder(DalreTra.getCurrentActivity())
					.setMessage(message)
					.setPositiveButton(R.string.ok_button, confirmListener)
					.setNegativeButton(R.string.cancel, this::onNegativeClicked)
					.create();
		}

		private void onNegativeClicked(DialogInterface dialog, int which) {
			dismiss();
		}

		public void setMessage(String message) {
			// null is stored as an empty string, so the builder always gets a non-null message.
			this.message = message == null ? "" : message;
		}

		public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
			this.confirmListener = confirmListener;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
	}

	/**
	 * Apart from swapping visibility, ZERO_STATE points all three buttons at the settings prompt,
	 * and TRANSFER_SUCCESS returns to SUM_CHOICE after five seconds; SUM_CHOICE keeps whatever
	 * listeners bindSuggestion set last.
	 */
	private void setState(State state) {
		if (state == State.ZERO_STATE) {
			sum1Button.setOnClickListener(this::onSum1Clicked);
			sum2Button.setOnClickListener(this::onSum2Clicked);
			okButton.setOnClickListener(this::onSumFieldConfirmed);
		}

		if (state == State.TRANSFER_SUCCESS) {
			long delay = 5_000;
			DalreTra.getMainHandler().postDelayed(this::returnToSumChoice, delay);
		}

		// The sum choice layout serves both SUM_CHOICE and ZERO_STATE; each other state shows
		// exactly one view and hides the rest.
		sumChoiceLayout.setVisibility(state == State.SUM_CHOICE || state == State.ZERO_STATE ? View.VISIBLE : View.GONE);
		otherSumLayout.setVisibility(state == State.OTHER_SUM ? View.VISIBLE : View.GONE);
		successMessage.setVisibility(state == State.TRANSFER_SUCCESS ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(state == State.PROGRESS ? View.VISIBLE : View.GONE);
	}

	private void saveLastSavingsDate(Date now) {
		DalreTra.getPreferences().edit().putLong("LAST_SAVINGS_DATE_PREFERENCE", now.getTime()).apply();
	}

	/**
	 * The sum is formatted in the source account's instrument, and each balance in its own
	 * account's instrument.
	 */
	private void showConfirmDialog(BigDecimal sum, Account from, Account to, DialogInterface.OnClickListener listener) {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setMessage(ZenUtils.getFormattedString(R.string.widget_savings_confirm_dialog,
				ZenUtils.formatCurrencyAmount(sum, null, from.getInstrument()),
				from.title,
				ZenUtils.formatCurrencyAmount(from.balance, null, from.getInstrument()),
				to.title, ZenUtils.formatCurrencyAmount(to.balance, null, to.getInstrument())));
		dialog.setConfirmListener(listener);
		dialog.show(DalreTra.getCurrentActivity().getSupportFragmentManager(), null);
	}

	private void showSettingsDialog() {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setMessage(ZenUtils.getString(R.string.widget_savings_settings_suggestion_dialog));
		dialog.setConfirmListener(this::onSettingsDialogOk);
		dialog.show(DalreTra.getCurrentActivity().getSupportFragmentManager(), null);
	}

	/**
	 * Does nothing when there is no current activity.
	 */
	private void openWidgetSettings() {
		Activity activity = DalreTra.getCurrentActivity();

		if (activity != null) {
			Intent i = new Intent(activity, WidgetSettingsActivity.class);
			i.putExtra("EXTRA_WIDGET_TYPE", "WIDGET_TYPE_SAVINGS");
			activity.startActivity(i);
		}
	}

	/**
	 * Validates the typed sum first, then the saved settings and both accounts, and only then asks
	 * for confirmation; missing settings return the card to SUM_CHOICE, while missing accounts
	 * just stop without feedback.
	 */
	private void submitTransfer() {
		ZenUtils.hideSoftInput(sumField);

		BigDecimal sum = parseSumField();

		if (sum != null) {
			SavingsWidgetSettingsFragment.Settings data = SavingsWidgetSettingsFragment.getSettings();

			if (data == null) {
				setState(State.SUM_CHOICE);
				return;
			}

			Account finalTo = SessionCache.getAccountById(data.incomeAccountId);
			Account finalFrom = SessionCache.getAccountById(data.outcomeAccountId);

			if (finalTo == null || finalFrom == null) {
				return;
			}

			showConfirmDialog(sum, finalFrom, finalTo, (dialog, which) -> onTransferDialogConfirmed(finalFrom, finalTo, sum, dialog, which));
		} else {
			Toast.makeText(DalreTra.getAppContext(), ZenUtils.getString(R.string.widget_savings_enter_sum), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Settings are read on the calling thread and handed to the background load, which binds them
	 * together with the suggestion.
	 */
	public void refresh() {
		SavingsWidgetSettingsFragment.Settings data = SavingsWidgetSettingsFragment.getSettings();
		DalreTra.runInBackground(() -> loadSuggestionAsync(data));
	}

	/**
	 * Result of one finder step: days is either a positive day count for the message or one of the
	 * codes -1, -2 or -3 used by bindSuggestion, and 0 when unset.
	 */
	class TransferSuggestion {
		BigDecimal balance;
		BigDecimal savedPrevious;
		long days;
		BigDecimal suggestedSum;
		Instrument instrument = null;

		TransferSuggestion() {
			// Sums start at zero rather than null, so a candidate that finds nothing reads as a
			// zero suggestion.
			balance = savedPrevious = suggestedSum = BigDecimal.ZERO;
		}
	}

	/**
	 * Completes the transfer Single: a null error from the plugin counts as success and emits
	 * true.
	 */
	private class PluginCallback implements ResultCallback {
		private final SingleEmitter emitter;

		public PluginCallback(SingleEmitter emitter) {
			super();
			this.emitter = emitter;
		}

		@Override
		public void onFailure(Throwable error, Object callbackObject) {
			if (error != null) {
				emitter.onError(error);
			} else {
				emitter.onSuccess(true);
			}
		}
	}


	/**
	 * Marks failures that have already been reported, which onTransferError then leaves without a
	 * dialog.
	 */
	private class UnhandledException extends Exception {

	}

	private enum State {
		SUM_CHOICE,
		OTHER_SUM,
		PROGRESS,
		TRANSFER_SUCCESS,
		ZERO_STATE
	}

/**
 * Completes a SingleEmitter the same way as PluginCallback, but extends FailureCallback and casts
 * the callback object to ZenPlugin before delivering.
 */
static class a extends FailureCallback {
    final SavingsWidgetViewHolder holder;
    final SingleEmitter emitter;

    a(SavingsWidgetViewHolder holder, SingleEmitter emitter) {
        super();
        this.holder = holder;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(Throwable error, Object plugin) {
        this.deliver(error, (ZenPlugin) plugin);
    }

    public void deliver(Throwable error, ZenPlugin plugin) {
        // A non-null error fails the Single; otherwise it succeeds with TRUE.
        if (error != null) {
            this.emitter.onError(error);
        }
        else {
            this.emitter.onSuccess(Boolean.TRUE);
        }
    }
}
}
