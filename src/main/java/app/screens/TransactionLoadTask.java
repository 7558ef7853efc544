/*
 * Loads period sums for a trend, computes the trend in run and publishes it in execute. run calls
 * the superclass load, then computes the trend for the type and period the load began with, unless
 * cancelled. execute writes the sums to the TrendFragment and keeps that result only if the
 * fragment's selection still matches; otherwise it recomputes for the current selection. It then
 * moves the adapter to the trend range, refreshes it and runs the callback.
 */
package app.screens;

import app.calendar.YearMonth;

import ru.dalretra.android.tableobjects.TransactionFilter;

class TransactionLoadTask extends TrendFragment.PeriodTask {
	private TrendFragment.TrendData result;
	final TransactionLoadRunnable loader;
	final YearMonth startDate;
	final YearMonth endDate;

	TransactionLoadTask(TransactionLoadRunnable loader, TrendFragment.TrendSums sum, TransactionFilter filter,
			YearMonth startDate, YearMonth endDate,
			YearMonth trendStartDate, YearMonth trendEndDate) {
		// PeriodTask is an inner class of TrendFragment, so its constructor needs the enclosing
		// fragment, supplied by the qualified super call. The load range goes to the superclass,
		// while the trend range is kept in this class's own fields.
		loader.adapter.trend.super(sum, filter, startDate, endDate);
		this.loader = loader;
		this.startDate = trendStartDate;
		this.endDate = trendEndDate;
	}

	@Override
	protected void execute() {
		TrendFragment f = loader.adapter.trend;
		if (isCancelled())
			return;

		// publish the loaded sums and the trend
		f.sumTree = this.node;
		f.minValue = null;
		f.maxValue = null;
		// Example: if the user switched type while loading, the stored result is for the old type,
		// so the trend is computed again from the same sums.
		if (f.selectedType.equals(loader.selectedType) && f.periodMonths == loader.periodMonths) {
			f.showTrend(result);
		} else {
			f.showTrend(loader.adapter.trend.computeTrend(node, loader.adapter.trend.selectedType, loader.adapter
					.trend.periodMonths));
		}
		// The adapter gets the trend range, not the wider load range.
		loader.adapter.startDate = startDate;
		loader.adapter.endDate = endDate;
		loader.adapter.updateRange();
		loader.adapter.notifyDataSetChanged();
		if (loader.callback != null) {
			loader.callback.run();
		}
	}

	@Override
	public void run() {
		super.run();
		// compute the trend for the type and period the load was started with
		if (!isCancelled()) {
			result = loader.adapter.trend.computeTrend(this.node, loader.selectedType, loader.periodMonths);
		}
	}
}
