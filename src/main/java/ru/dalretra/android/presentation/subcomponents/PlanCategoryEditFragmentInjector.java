/*
 * Declares one inject method that takes a PlanCategoryEditFragment as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.plan.edit.PlanCategoryEditFragment;

public interface PlanCategoryEditFragmentInjector {
    void inject(PlanCategoryEditFragment target);
}
