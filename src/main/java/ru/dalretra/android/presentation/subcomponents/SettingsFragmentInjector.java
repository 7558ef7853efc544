/*
 * Declares one inject method that takes a SettingsFragment target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.settings.SettingsFragment;

public interface SettingsFragmentInjector {

    void inject(SettingsFragment target);
}
