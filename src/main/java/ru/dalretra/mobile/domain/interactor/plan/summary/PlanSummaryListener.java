/*
 * Single callback that passes the new expanded flag for the summary.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary;

public interface PlanSummaryListener {
    void setSummaryExpanded(boolean expanded);
}
