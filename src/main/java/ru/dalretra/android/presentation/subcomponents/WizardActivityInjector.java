/*
 * Declares one method that injects dependencies into a WizardActivity.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.wizard.WizardActivity;

public interface WizardActivityInjector {
    void inject(WizardActivity activity);
}
