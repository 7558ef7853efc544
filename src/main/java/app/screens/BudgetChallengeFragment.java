/*
 * Edits a spending split for one income amount: three whole-number percentages (fixed, flexible,
 * savings) and the money each share comes to. When the view is created, loadBudgetData computes
 * today's budget totals in the background. It hands them to applyBudgetData on the UI thread,
 * which stores them and calls refreshViews to fill every field. Leaving the income field and
 * validating both go through readSumFromInput, which reads the typed amount and redraws. Saving
 * needs a loaded challenge and percentages adding to 100; it then saves the challenge, adjusts the
 * current Budget's income in the background and finishes the activity.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Date;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.fragments.BaseZenFragment;
import ru.dalretra.android.holders.budget.BudgetHolder;
import ru.dalretra.android.support.ChatLauncher;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Budget;
import ru.dalretra.android.tableobjects.SimpleBudgetChallenge;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;

public class BudgetChallengeFragment extends BaseZenFragment {

	private EditText flexibleValueInput;
	private TextView flexibleSumView;
	private EditText savingsValueInput;
	private TextView savingsSumView;
	private EditText fixedValueInput;
	private TextView fixedSumView;
	private EditText fixedIncomeValueInput;
	private TextView fixedIncomeDescription;
	private TextView fixedIncomeInstrument;

	/**
	 * Stays null until the background load succeeds; while it is null, refreshViews draws nothing
	 * and saving is refused.
	 */
	private SimpleBudgetChallenge challenge;
	/**
	 * Total from the load; saving compares the edited income with it to shift an unlocked budget's
	 * income.
	 */
	private BigDecimal budgetTotal = BigDecimal.ZERO;
	/**
	 * Income amount the percentages are applied to; it starts equal to budgetTotal and then
	 * follows the income field.
	 */
	private BigDecimal incomeSum = BigDecimal.ZERO;
	/**
	 * fixedIncome and incomeBase only drive the income description and colour in refreshViews;
	 * loadBudgetData fills them with the planned and actual totals.
	 */
	private BigDecimal fixedIncome = BigDecimal.ZERO;
	private BigDecimal incomeBase = BigDecimal.ZERO;

	private void onIncomeFocusChanged(View v, boolean hasFocus) {
		if (hasFocus) {
			// A zero is cleared on focus so typing starts from an empty field.
			if (fixedIncomeValueInput.getText().toString().equals("0"))
				fixedIncomeValueInput.setText("");
			fixedIncomeValueInput.formatSumAsNumber();
		} else {
			// readSumFromInput ends in refreshViews, which rewrites the percentage fields from the
			// challenge, so their current text is saved here and put back afterwards to keep
			// uncommitted edits.
			String fixedText = fixedValueInput.getText().toString();
			String flexibleText = flexibleValueInput.getText().toString();
			String savingsText = savingsValueInput.getText().toString();
			readSumFromInput();
			fixedValueInput.setText(fixedText);
			flexibleValueInput.setText(flexibleText);
			savingsValueInput.setText(savingsText);
		}
	}

	/**
	 * These focus helpers are bound to the row around each percentage field, so tapping anywhere
	 * on the row puts the cursor in the field.
	 */
	private void focusFixedValue(View clickTarget) {
		fixedValueInput.requestFocus();
	}

	private void focusFlexibleValue(View clickTarget) {
		flexibleValueInput.requestFocus();
	}

	private void focusSavingsValue(View clickTarget) {
		savingsValueInput.requestFocus();
	}

	private void showHelp(View v) {
		ChatLauncher.openWithText(getActivity(), "16");
	}


	private void applyBudgetData(BigDecimal fixedIncome, BigDecimal incomeBase, SimpleBudgetChallenge c,
			BigDecimal budgetTotal) {
		this.fixedIncome = fixedIncome;
		this.incomeBase = incomeBase;
		this.challenge = c;
		// Both fields start at the loaded total, so the income field first shows that total and
		// the difference incomeSum minus budgetTotal starts at zero.
		incomeSum = this.budgetTotal = budgetTotal;
		refreshViews();
	}

	/**
	 * Runs on a background thread; if no calculator exists for today it returns early, leaving
	 * challenge null.
	 */
	private void loadBudgetData() {
		final Date today = new Date();
		BudgetHolder.BudgetCalculator values = BudgetHolder.forDate(SessionCache.getCurrentUser().currencyId, today);
		if (values == null) {
			return;
		}

		BigDecimal budgetTotal;
		BudgetHolder.BudgetTotals tagTotals = values.getTagTotals();
		// Example without the flag: planned 1000, processed 200 and tag 50 give 1250; a null tag
		// total adds nothing.
		if (tagTotals.useTagTotal) {
			budgetTotal = tagTotals.tagTotal;
		} else {
			budgetTotal = tagTotals.plannedTotal.add(tagTotals.processedTotal);
			if (tagTotals.tagTotal != null) {
				budgetTotal = budgetTotal.add(tagTotals.tagTotal);
			}
		}

		final BigDecimal previousUnprocessedTotal = tagTotals.actualTotal;
		final BigDecimal incomeSum = tagTotals.plannedTotal;
		// Effectively final copies so the UI-thread lambda can capture them.
		final BigDecimal budgetTotalFinal = budgetTotal;

		SimpleBudgetChallenge c = new SimpleBudgetChallenge();
		// Loading or creating the challenge happens here, off the UI thread.
		c.loadOrCreate();

		// plannedTotal arrives as fixedIncome and actualTotal as incomeBase; all fields are
		// written on the UI thread.
		DalreTra.runOnUiThread(() -> applyBudgetData(incomeSum, previousUnprocessedTotal, c, budgetTotalFinal));
	}

	/**
	 * Locked income is replaced by the edited amount; otherwise it shifts by the edit. Example:
	 * income 5000, loaded total 4000 and edited income 4500 give 5000 + 4500 - 4000 = 5500.
	 * Nothing happens when there is no current budget.
	 */
	private static void updateBudgetBalance(BigDecimal incomeSum, BigDecimal budgetTotal) {
		Budget b = Budget.getCurrentBudget();
		if (b != null) {
			if (b.incomeLocked) {
				b.income = incomeSum;
			} else {
				b.income = b.income.add(incomeSum).subtract(budgetTotal);
			}
			b.saveInBackground();
		}
	}

	private void scheduleBudgetLoad() {
		// Started only after onViewCreated has bound every view, because the result is drawn into
		// them.
		DalreTra.runInBackground(this::loadBudgetData);
	}

	private void saveChallenge() {
		// validatePercents also re-reads the income field, so the sums captured below are current.
		if (this.challenge != null && validatePercents()) {
			challenge.saveInBackground();
			// Null sums become zero before they are passed to the background thread.
			final BigDecimal incomeSum = ZenUtils.firstNonNull(this.incomeSum, BigDecimal.ZERO);
			final BigDecimal budgetTotal = ZenUtils.firstNonNull(this.budgetTotal, BigDecimal.ZERO);
			DalreTra.runInBackground(() -> updateBudgetBalance(incomeSum, budgetTotal));
			// The activity closes without waiting for either background save.
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResId(), container, false);
	}

	/**
	 * Protected so a subclass can supply another form layout.
	 */
	protected int getLayoutResId() {
		return R.layout.challenge_form_50_20_30;
	}

	@Override
	public void populateMenu(Menu menu, MenuInflater inflater) {
		super.populateMenu(menu, inflater);
		// The save item is added only to an empty menu, so it is not added again when the menu
		// already holds items.
		if (menu.size() == 0) {
			inflater.inflate(R.menu.save, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.save_item) {
			saveChallenge();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		flexibleValueInput = (EditText) view.findViewById(R.id.flexible_value);
		flexibleSumView = (TextView) view.findViewById(R.id.flexible_sum);
		savingsValueInput = (EditText) view.findViewById(R.id.savings_value);
		savingsSumView = (TextView) view.findViewById(R.id.savings_sum);
		fixedValueInput = (EditText) view.findViewById(R.id.fixed_value);
		fixedSumView = (TextView) view.findViewById(R.id.fixed_sum);
		fixedIncomeDescription = (TextView) view.findViewById(R.id.fixed_income_description);
		fixedIncomeValueInput = (EditText) view.findViewById(R.id.fixed_income_value);
		fixedIncomeValueInput.setOnFocusChangeListener(this::onIncomeFocusChanged);

		((View) fixedValueInput.getParent()).setOnClickListener(v -> focusFixedValue(v));

		((View) flexibleValueInput.getParent()).setOnClickListener(v -> focusFlexibleValue(v));

		((View) savingsValueInput.getParent()).setOnClickListener(v -> focusSavingsValue(v));

		view.findViewById(R.id.help).setOnClickListener(v -> showHelp(v));

		fixedIncomeInstrument = (TextView) view.findViewById(R.id.fixed_income_instrument);
		// Shows the user's currency symbol beside the income amount.
		fixedIncomeInstrument.setText(SessionCache.getCurrentUser().getInstrument().getSymbol());
		scheduleBudgetLoad();
	}

	private boolean validatePercents() {
		if (this.challenge != null) {
			try {
				// Empty or non-numeric text makes Integer.valueOf throw, and the catch turns that
				// into the input-error toast. The settings are written before the sum check, so a
				// rejected split remains in the challenge object.
				challenge.getSettings2().setFixedPercent(Integer.valueOf(fixedValueInput.getText().toString()));
				challenge.getSettings2().setFlexiblePercent(Integer.valueOf(flexibleValueInput.getText().toString()));
				challenge.getSettings2().setSavingsPercent(Integer.valueOf(savingsValueInput.getText().toString()));
				// Re-reads the income and redraws; the redraw writes the just-parsed percentages
				// back into their fields.
				readSumFromInput();

				// Example: 50 + 30 + 20 passes, while 50 + 30 + 30 = 110 shows the invalid-sum
				// toast and blocks saving.
				if (challenge.getSettings2().getFixedPercent() + challenge.getSettings2().getFlexiblePercent()
						+ challenge.getSettings2().getSavingsPercent() != 100) {

					Toast.makeText(Z2(), getString(R.string.challenge_invalidPercentsSum), Toast.LENGTH_LONG).show();
					return false;
				}
			} catch (Exception e) {
				Toast.makeText(Z2(), getString(R.string.input_error), Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		return false;
	}

	private void readSumFromInput() {
		// The typed income becomes the base for all three shares, then the field is reformatted as
		// money.
		incomeSum = fixedIncomeValueInput.getSum();
		fixedIncomeValueInput.formatSumAsMoney();
		refreshViews();
	}

	/**
	 * Every call with a loaded challenge rewrites all input fields, including the income field, so
	 * text the user has not yet committed is overwritten.
	 */
	private void refreshViews() {
		if (challenge == null) {
			return;
		}
		BigDecimal incomeSum = this.incomeSum;
		fixedValueInput.setText(String.valueOf(challenge.getSettings2().getFixedPercent()));
		flexibleValueInput.setText(String.valueOf(challenge.getSettings2().getFlexiblePercent()));
		savingsValueInput.setText(String.valueOf(challenge.getSettings2().getSavingsPercent()));

		// Each share is incomeSum times percent / 100; with an income of 1000 and a fixed
		// percentage of 50, the fixed sum shows 500.
		fixedSumView.setText(ZenUtils.formatCurrencyAmount(
				incomeSum.multiply(new BigDecimal(challenge.getSettings2().getFixedPercent() / 100.0f)),
				BigDecimal.TEN, null));
		flexibleSumView.setText(ZenUtils.formatCurrencyAmount(
				incomeSum.multiply(new BigDecimal(challenge.getSettings2().getFlexiblePercent() / 100.0f)),
				BigDecimal.TEN, null));
		savingsSumView.setText(ZenUtils.formatCurrencyAmount(
				incomeSum.multiply(new BigDecimal(challenge.getSettings2().getSavingsPercent() / 100.0f)),
				BigDecimal.TEN, null));

		fixedIncomeValueInput.setText(ZenUtils.formatDecimal(incomeSum));
		// Example: incomeBase 300 and fixedIncome 1000 make a threshold of 1300; an income of 1200
		// takes this branch, showing all three amounts and greying the income text.
		if (incomeSum.compareTo(incomeBase.add(fixedIncome)) < 0) {
			fixedIncomeDescription.setText(A3(R.string.editChallenge_fixed_income_description_overflow,
					ZenUtils.formatCurrencyAmount(incomeBase.add(fixedIncome), BigDecimal.TEN, null),
					ZenUtils.formatCurrencyAmount(incomeBase, BigDecimal.TEN, null),
					ZenUtils.formatCurrencyAmount(fixedIncome, BigDecimal.TEN, null)));
			fixedIncomeValueInput.setTextColor(ZenUtils.getResourceColor(R.color.text_secondary));
			fixedIncomeInstrument.setTextColor(ZenUtils.getResourceColor(R.color.text_secondary));
		} else {
			fixedIncomeDescription
					.setText(ZenUtils.getFormattedString(R.string.editChallenge_fixed_income_description,
							ZenUtils.formatCurrencyAmount(fixedIncome, BigDecimal.TEN, null)));
			fixedIncomeValueInput.setTextColor(ZenUtils.getResourceColor(R.color.text_primary));
			fixedIncomeInstrument.setTextColor(ZenUtils.getResourceColor(R.color.text_primary));
		}
	}

}
