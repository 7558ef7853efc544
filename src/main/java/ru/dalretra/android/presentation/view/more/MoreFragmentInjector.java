package ru.dalretra.android.presentation.view.more;

import dc.a_2;

public abstract class MoreFragmentInjector {

    /**
     * Stores the provider in the fragment's presenterProvider field.
     */
    public static void setViewModelFactory(MoreFragment fragment, a_2 presenterProvider) {
        fragment.presenterProvider = presenterProvider;
    }
}
