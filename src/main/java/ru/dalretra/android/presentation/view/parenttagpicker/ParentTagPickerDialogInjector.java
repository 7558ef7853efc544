package ru.dalretra.android.presentation.view.parenttagpicker;

import javax.inject.Provider;

public abstract class ParentTagPickerDialogInjector {

    /**
     * Sets the provider the dialog uses for its view model.
     */
    public static void setViewModelFactory(ParentTagPickerDialog dialog, Provider viewModelProvider) {
        dialog.viewModelProvider = viewModelProvider;
    }

}
