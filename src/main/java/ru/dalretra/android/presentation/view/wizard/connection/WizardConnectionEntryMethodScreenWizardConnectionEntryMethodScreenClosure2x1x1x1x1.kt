/*
 * Function object that wraps a chosen data-entry method in an OptionSelected event and passes it
 * to the supplied onNavigationEvent callback; it holds no other state.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState

internal class WizardConnectionEntryMethodScreenWizardConnectionEntryMethodScreenClosure2x1x1x1x1(
    private val onNavigationEvent: (WizardConnectionEntryMethodEvent) -> Unit,
) : (WizardConnectionViewState.DataEntryMethod) -> Unit {
    override operator fun invoke(method: WizardConnectionViewState.DataEntryMethod) {
        onNavigationEvent(WizardConnectionEntryMethodEvent.OptionSelected(method))
    }
}
