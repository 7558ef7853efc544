/*
 * Declares one inject method that receives a PlanIntroFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.plan.intro.PlanIntroFragment;

public interface PlanIntroFragmentInjector {
  void inject(PlanIntroFragment planIntroFragment);
}
