package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.plan.calendar.PlanCalendarFragment;

/**
 * Injects dependencies into a PlanCalendarFragment.
 */
public interface PlanCalendarInjector {
  void inject(PlanCalendarFragment target);
}
