/*
 * Declares a single injection entry point for a ReportRowEditFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.smartbudget.rowdetail.ReportRowEditFragment;

public interface ReportRowEditFragmentInjector {
  void inject(ReportRowEditFragment fragment);
}
