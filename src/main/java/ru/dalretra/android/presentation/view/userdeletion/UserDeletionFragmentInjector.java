/*
 * Static setter that writes a presenter provider into the user deletion fragment's
 * viewModeProvider field.
 */
package ru.dalretra.android.presentation.view.userdeletion;

import inject.PresenterProvider;

public abstract class UserDeletionFragmentInjector {
    public static void injectViewModelProvider(UserDeletionFragment fragment, PresenterProvider d) {
        fragment.viewModeProvider = d;
    }
}
