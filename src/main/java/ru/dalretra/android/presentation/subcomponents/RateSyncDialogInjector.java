/*
 * Declares a single inject method whose one argument is a RateSyncDialog.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.ratesync.RateSyncDialog;

public interface RateSyncDialogInjector {
  void inject(RateSyncDialog rateSyncDialog);
}
