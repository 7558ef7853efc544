/*
 * Declares one injection entry point, taking a PlanModeTunerFragment instance.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.plan.settings.PlanModeTunerFragment;

public interface PlanModeTunerFragmentInjector {
  void inject(PlanModeTunerFragment fragment);
}
