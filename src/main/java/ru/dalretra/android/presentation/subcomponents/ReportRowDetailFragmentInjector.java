/*
 * Declares one inject method that receives a ReportRowDetailFragment from the smart budget row
 * detail view package.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.smartbudget.rowdetail.ReportRowDetailFragment;

public interface ReportRowDetailFragmentInjector {
  void inject(ReportRowDetailFragment reportRowDetailFragment);
}
