/*
 * Callbacks for a recurrence change, which passes the new flag, and for a completed save.
 */
package ru.dalretra.mobile.domain.interactor.plan.edit;

public interface PlanEditListener {
    void onPlanRecurringChanged(boolean recurring);

    void onPlanSaved();
}
