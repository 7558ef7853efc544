/*
 * Single callback with no arguments for category changes; receivers get no details.
 */
package ru.dalretra.mobile.domain.interactor.plan.category;

public interface PlanCategoryListener {
    void onCategoryChanged();
}
