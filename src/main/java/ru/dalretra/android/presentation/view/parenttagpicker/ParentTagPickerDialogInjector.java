/*
 * Writes the given PresenterProvider into ParentTagPickerDialog's viewModelProvider field,
 * overwriting any previous value.
 */
package ru.dalretra.android.presentation.view.parenttagpicker;

import inject.PresenterProvider;

public abstract class ParentTagPickerDialogInjector {

    public static void setViewModelFactory(ParentTagPickerDialog dialog, PresenterProvider viewModelProvider) {
        dialog.viewModelProvider = viewModelProvider;
    }

}
