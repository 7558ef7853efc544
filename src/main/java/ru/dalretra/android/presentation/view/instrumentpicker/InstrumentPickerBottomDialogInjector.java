/*
 * Stores the given PresenterProvider in InstrumentPickerBottomDialog's viewModelProvider field,
 * replacing any earlier value without a null check.
 */
package ru.dalretra.android.presentation.view.instrumentpicker;

import inject.PresenterProvider;

public abstract class InstrumentPickerBottomDialogInjector {

    public static void setViewModelFactory(InstrumentPickerBottomDialog dialog, PresenterProvider viewModelProvider) {
        dialog.viewModelProvider = viewModelProvider;
    }
}
