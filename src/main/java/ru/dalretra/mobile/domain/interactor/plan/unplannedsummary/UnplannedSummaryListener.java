/*
 * Single callback with no arguments for unplanned changes; it passes no details.
 */
package ru.dalretra.mobile.domain.interactor.plan.unplannedsummary;

public interface UnplannedSummaryListener {
    void onUnplannedChanged();
}
