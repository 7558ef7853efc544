/*
 * Declares a single inject method whose one argument is a PlanSettingsActivity.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.plan.settings.PlanSettingsActivity;

public interface PlanSettingsActivityInjector {
  void inject(PlanSettingsActivity planSettingsActivity);
}
