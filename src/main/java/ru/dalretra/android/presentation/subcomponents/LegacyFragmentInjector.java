/*
 * Declares one injection entry point, taking a TimelineFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.fragments.TimelineFragment;

public interface LegacyFragmentInjector {
  void inject(TimelineFragment fragment);
}
