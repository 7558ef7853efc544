package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.plan.unplannedsummary.PlanUnplannedSummaryFragment;

/**
 * Members injector for PlanUnplannedSummaryFragment.
 */
public interface PlanUnplannedSummaryFragmentInjector {
  /**
   * Injects properties into the provided {@link PlanUnplannedSummaryFragment} instance.
   */
  void inject(PlanUnplannedSummaryFragment planUnplannedSummaryFragment);
}
