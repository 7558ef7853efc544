package ru.dalretra.android.presentation.view.instrumentpicker;

import javax.inject.Provider;

public abstract class InstrumentPickerBottomDialogInjector {

    /**
     * Sets the provider on the bottom dialog before it builds its view model.
     */
    public static void setViewModelFactory(InstrumentPickerBottomDialog dialog, Provider viewModelProvider) {
        dialog.viewModelProvider = viewModelProvider;
    }
}
