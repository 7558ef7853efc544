/*
 * Declares a single inject method whose one argument is an InstrumentPickerBottomDialog.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.instrumentpicker.InstrumentPickerBottomDialog;

public interface InstrumentPickerBottomDialogInjector {
  void inject(InstrumentPickerBottomDialog dialog);
}
