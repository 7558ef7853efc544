/*
 * Declares one inject method that takes a PlanCategoryDetailFragment as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.plan.category.PlanCategoryDetailFragment;

public interface PlanCategoryDetailFragmentInjector {
  void inject(PlanCategoryDetailFragment target);
}
