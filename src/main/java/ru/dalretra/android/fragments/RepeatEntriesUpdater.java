/*
 * Rebuilds the payment spinner's entries whenever the account's period changes and stores the
 * period unit in the account object as endDateOffsetInterval. For day, month and year units the
 * entries start with every month and end with at the end; quarter and year are added only when the
 * period is longer than them.
 */
package ru.dalretra.android.fragments;

import java.util.ArrayList;

import ru.dalretra.android.R;

class RepeatEntriesUpdater extends AccountEditFragment.PeriodListener {
    final AccountEditFragment fragment;

    RepeatEntriesUpdater(AccountEditFragment fragment) {
        // PeriodListener is an inner class of AccountEditFragment, so its constructor needs the
        // fragment as enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        int periodValue = fragment.periodSection.getOffset();
        ArrayList<String> entries = new ArrayList<String>();
        String interval = fragment.getPeriodInterval();
        // Example: 100 days adds quarter (100 > 90) but not year (100 is not > 365), giving month,
        // quarter, at the end; 12 months gives no year since 12 is not > 12.
        if ("day".equals(interval)) {
            entries.add(fragment.getString(R.string.editAccount_every_month));
            if (periodValue > 90)
                entries.add(fragment.getString(R.string.editAccount_every_quarter));
            if (periodValue > 365)
                entries.add(fragment.getString(R.string.editAccount_every_year));
        } else if ("month".equals(interval)) {
            entries.add(fragment.getString(R.string.editAccount_every_month));
            if (periodValue > 3)
                entries.add(fragment.getString(R.string.editAccount_every_quarter));
            if (periodValue > 12)
                entries.add(fragment.getString(R.string.editAccount_every_year));
        } else if ("year".equals(interval)) {
            entries.add(fragment.getString(R.string.editAccount_every_month));
            entries.add(fragment.getString(R.string.editAccount_every_quarter));
            if (periodValue > 1)
                entries.add(fragment.getString(R.string.editAccount_every_year));
        }
        // An unrecognised unit still gets this entry, so the spinner is never empty.
        entries.add(fragment.getString(R.string.editAccount_at_the_end));
        fragment.objectTable.endDateOffsetInterval = interval;
        fragment.paymentSpinner.setEntries(entries);
    }
}
