package ru.dalretra.android.presentation.view.parenttagpicker;

import dc.a_2;

public abstract class ParentTagPickerDialogInjector {

    /**
     * Sets the provider the dialog uses for its view model.
     */
    public static void setViewModelFactory(ParentTagPickerDialog dialog, a_2 viewModelProvider) {
        dialog.viewModelProvider = viewModelProvider;
    }

}
