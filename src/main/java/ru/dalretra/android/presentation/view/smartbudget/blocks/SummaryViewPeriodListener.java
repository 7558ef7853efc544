/*
 * Turns a day click from PeriodPagerAdapter into a details click on the owning SummaryView's
 * action listener. The listener is looked up at click time, and nothing happens when none is set.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks;

public final class SummaryViewPeriodListener implements PeriodPagerAdapter.DayClickListener{
    final SummaryView summaryView;
    SummaryViewPeriodListener(SummaryView view) {
        summaryView = view;
    }

    @Override
    public void onClick() {
        SummaryView.ActionListener listener = SummaryView.getActionListener(summaryView);
        if (listener != null) {
            listener.onDetailsClick();
        }

    }
}
