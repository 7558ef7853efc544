/*
 * Works out the month ranges for a trend and enqueues one TransactionLoadTask on the adapter's
 * TrendFragment. The task reads the adapter, filter, selected type, period and callback back from
 * this object.
 */
package app.screens;

import java.util.Date;

import app.calendar.YearMonth;

import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Transaction;
import ru.dalretra.android.tableobjects.TransactionFilter;

class TransactionLoadRunnable implements Runnable {
	final TrendFragment.BarAdapter adapter;
	final Integer selectedType;
	final TransactionFilter filter;
	final Runnable callback;
	final int periodMonths;

	TransactionLoadRunnable(TrendFragment.BarAdapter adapter, TransactionFilter filter, Integer selectedType,
			int periodMonths, Runnable callback) {
		this.adapter = adapter;
		this.filter = filter;
		this.selectedType = selectedType;
		this.periodMonths = periodMonths;
		this.callback = callback;
	}

	@Override
	public void run() {
		// load data and calculate trends
		Date minDate = Transaction.queryMinDate(null);
		YearMonth today = new YearMonth(new Date());
		// Example with 6 columns: sums load from 12 months back (at least 12 are used) up to next
		// month. The trend start is ZenUtils.minOf of the earliest transaction's month and 5
		// months back.
		YearMonth startDate = ZenUtils.minOf(minDate != null ? new YearMonth(minDate) : null,
				today.shift(-(TrendFragment.BarViewHolder.getColumnCount() - 1)));
		adapter.trend.enqueueTask(new TransactionLoadTask(this, null, filter,
				today.shift(-Math.max(TrendFragment.BarViewHolder.getColumnCount(), 12)), today.shift(1), startDate, today));
	}

}
