/*
 * Declares a single inject method whose one argument is a PlanSummaryFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.plan.summary.PlanSummaryFragment;

public interface PlanSummaryFragmentInjector {
  void inject(PlanSummaryFragment planSummaryFragment);
}
