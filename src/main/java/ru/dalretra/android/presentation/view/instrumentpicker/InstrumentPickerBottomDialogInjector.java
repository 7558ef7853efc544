package ru.dalretra.android.presentation.view.instrumentpicker;

import dc.a_2;

public abstract class InstrumentPickerBottomDialogInjector {

    /**
     * Sets the provider on the bottom dialog before it builds its view model.
     */
    public static void setViewModelFactory(InstrumentPickerBottomDialog dialog, a_2 viewModelProvider) {
        dialog.viewModelProvider = viewModelProvider;
    }
}
