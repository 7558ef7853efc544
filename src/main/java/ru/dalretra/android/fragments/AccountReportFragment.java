/*
 * Shows a report of account totals and per-account figures, debts and a per-currency pie chart
 * with a matching list. The report reaches the fragment as a sticky event posted by newInstance,
 * is read once in onCreate, and is saved in and restored from the instance state. onCreateView
 * only reads that report to fill labels and adapters. Zero amounts are recolored and empty
 * sections are hidden.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.viewholder.BaseViewHolder2;

import java.io.Serializable;
import java.math.BigDecimal;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.LinearLayout;
import ru.dalretra.android.widget.PieChart;
import ru.dalretra.android.widget.TextView;

public class AccountReportFragment extends BaseZenFragment {
	/**
	 * The report travels through the event bus rather than the fragment's arguments, so an
	 * instance shows whichever sticky report is present when its onCreate runs.
	 */
	static public AccountReportFragment newInstance(AccountReportFragment.Report report) {
		AccountReportFragment fragment = new AccountReportFragment();
		AccountReportArgs args = new AccountReportArgs();
		args.report = report;
		// Posted as sticky so it stays available after posting, for onCreate to fetch later.
		DalreTra.getEventBus().postSticky(args);
		return fragment;
	}

	@Override
	public String getAnalyticsScreen() {
		return "Статистика по счетам";
	}

	/**
	 * One pie slice and list row per currency; the color inherited from PieChart.Slice also tints
	 * the row's percent label.
	 */
	static public class CurrencyItem extends PieChart.Slice implements Serializable {
		/**
		 * When set, equivalent is shown instead of sum in the row's equivalent label; percent and
		 * sum feed the other labels.
		 */
		public BigDecimal equivalent;
		public String id;
		public BigDecimal percent;
		public BigDecimal sum;
		public String symbol;
	}

	/**
	 * Amount fields default to ZERO so signum() checks in onCreateView never see null; currencies
	 * may be null or empty.
	 */
	static public class Report implements Serializable {
		public BigDecimal totalHave = BigDecimal.ZERO;
		public BigDecimal totalBalance = BigDecimal.ZERO;
		public BigDecimal totalMinus = BigDecimal.ZERO;
		public BigDecimal have = BigDecimal.ZERO;
		public BigDecimal balance = BigDecimal.ZERO;
		public BigDecimal minus = BigDecimal.ZERO;
		public BigDecimal available = BigDecimal.ZERO;

		public BigDecimal debt = BigDecimal.ZERO;
		public BigDecimal lend = BigDecimal.ZERO;

		public String symbol;
		public CurrencyItem currencies[];
	}

	static public class AccountReportArgs extends Arguments {
		public AccountReportFragment.Report report;
	}

	/**
	 * Set in onCreate and read by every later callback, including the adapters' anonymous classes.
	 */
	private AccountReportFragment.Report report;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the sticky args; the sticky event is not removed, so a later
		// instance reads the same report.
		final AccountReportArgs args = DalreTra.getEventBus().getStickyEvent(AccountReportArgs.class);
		if (savedInstanceState == null && args != null) {
			report = args.report;
		} else {
			// Reached on recreation or without sticky args; savedInstanceState is then
			// dereferenced, so a first creation with no args throws.
			report = (AccountReportFragment.Report)savedInstanceState.getSerializable("report");
		}
	}

	static public class CurrencyItemViewHolder extends BaseViewHolder2 {
		public TextView percentLabel;
		public TextView titleLabel;
		public TextView sumLabel;
		public TextView equivalentSumLabel;

		@Override
		protected int getLayoutId() {
			return R.layout.account_report_currency_item;
		}

		@Override
		protected void bindViews() {
			percentLabel = (TextView)view.findViewById(R.id.percent_label);
			titleLabel = (TextView)view.findViewById(R.id.title_label);
			sumLabel = (TextView)view.findViewById(R.id.sum_label);
			equivalentSumLabel = (TextView)view.findViewById(R.id.equivalent_sum_label);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.account_report_fragment, container, false);
		((TextView)rootView.findViewById(R.id.total_have_label)).setText(ZenUtils.formatDecimal(report.totalHave));
		((TextView)rootView.findViewById(R.id.total_balance_label)).setText(ZenUtils.formatDecimal(report.totalBalance));
		TextView textView = (TextView)rootView.findViewById(R.id.total_minus_label);
		textView.setText(ZenUtils.formatDecimal(report.totalMinus));
		// A zero total minus keeps its value shown but switches the value and its title to the
		// primary and secondary text colors; nonzero values keep the layout's colors.
		if (report.totalMinus.signum() == 0) {
			TextView titleLabel = (TextView)rootView.findViewById(R.id.total_minus_title_label);
			textView.setTextColor(ZenUtils.getResourceColor(R.color.text_primary));
			titleLabel.setTextColor(ZenUtils.getResourceColor(R.color.text_secondary));
		}
		((TextView)rootView.findViewById(R.id.have_label)).setText(ZenUtils.formatDecimal(report.have));
		((TextView)rootView.findViewById(R.id.balance_label)).setText(ZenUtils.formatDecimal(report.balance));
		textView = (TextView)rootView.findViewById(R.id.minus_label);
		textView.setText(ZenUtils.formatDecimal(report.minus));
		if (report.minus.signum() == 0) {
			TextView titleLabel = (TextView)rootView.findViewById(R.id.minus_title_label);
			textView.setTextColor(ZenUtils.getResourceColor(R.color.text_primary));
			titleLabel.setTextColor(ZenUtils.getResourceColor(R.color.text_secondary));
		}

		final View debtContainer = rootView.findViewById(R.id.debt_container);
		// The debt block is shown when either amount is nonzero. Example: debt 0 and lend 500 show
		// both labels with debt recolored, while both at 0 hide the whole container.
		if (report.debt.signum() != 0 || report.lend.signum() != 0) {
			textView = (TextView)debtContainer.findViewById(R.id.debt_label);
			textView.setText(ZenUtils.formatDecimal(report.debt));
			if (report.debt.signum() == 0) {
				TextView titleLabel = (TextView)rootView.findViewById(R.id.debt_title_label);
				textView.setTextColor(ZenUtils.getResourceColor(R.color.text_primary));
				titleLabel.setTextColor(ZenUtils.getResourceColor(R.color.text_secondary));
			}
			textView = (TextView)debtContainer.findViewById(R.id.lend_label);
			textView.setText(ZenUtils.formatDecimal(report.lend));
		} else {
			debtContainer.setVisibility(View.GONE);
		}

		// Hides the four currency views and returns early, so neither the pie nor the list gets an
		// adapter when there are no currencies.
		if (report.currencies == null || report.currencies.length == 0) {
			rootView.findViewById(R.id.currency_separator).setVisibility(View.GONE);
			rootView.findViewById(R.id.currency_title_label).setVisibility(View.GONE);
			rootView.findViewById(R.id.currency_list).setVisibility(View.GONE);
			rootView.findViewById(R.id.pie_container).setVisibility(View.GONE);
			return rootView;
		}

		PieChart pieChart = (PieChart)rootView.findViewById(R.id.pie_chart);
		pieChart.setAdapter(new PieChart.ChartAdapter() {
			@Override
			public PieChart.Slice[] createSlices(PieChart chart) {
				// Hands the report's array to the chart as is, so slices share objects with the
				// list rows.
				return report.currencies;
			}

			@Override
			public PieChart.CenterText createCenterText(PieChart chart) {
				return null;
			}
		});
		pieChart.onToggled(false);

		((LinearLayout)rootView.findViewById(R.id.currency_list)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// The row count follows the array length; getItem and getItemId below return
				// placeholders because rows are built from position alone.
				return report.currencies.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CurrencyItem currency = report.currencies[position];
				// Gets a holder for convertView from BaseViewHolder2, then sets every label and
				// the percent color, so a reused row keeps nothing from its previous currency.
				final CurrencyItemViewHolder holder = (CurrencyItemViewHolder) BaseViewHolder2.getOrCreateHolder(CurrencyItemViewHolder.class, convertView, parent);
				final TextView equivalentTextView = holder.equivalentSumLabel;
				holder.titleLabel.setText(currency.id);
				holder.percentLabel.setText(ZenUtils.formatAmountWithScale(currency.percent, BigDecimal.TEN, true, 1) + "%");
				holder.percentLabel.setTextColor(currency.color);
				holder.sumLabel.setText(ZenUtils.formatDecimal(currency.sum));
				// Falls back to the raw sum when equivalent is null; either way the report-level
				// symbol is appended, not the currency's own.
				equivalentTextView.setText(ZenUtils.formatDecimal(currency.equivalent == null ? currency.sum : currency.equivalent) + " " + report.symbol);
				return holder.view;
			}
		});

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the report so a recreated fragment restores its own report.
		outState.putSerializable("report", report);
	}
}
