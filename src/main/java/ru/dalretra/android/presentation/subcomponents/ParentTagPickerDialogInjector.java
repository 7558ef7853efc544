/*
 * Declares a single inject method whose one argument is a ParentTagPickerDialog.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.parenttagpicker.ParentTagPickerDialog;

public interface ParentTagPickerDialogInjector {
  void inject(ParentTagPickerDialog parentTagPickerDialog);
}
