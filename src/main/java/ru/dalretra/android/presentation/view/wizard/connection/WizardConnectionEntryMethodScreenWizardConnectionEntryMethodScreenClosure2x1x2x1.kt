/*
 * Function object taking no arguments that, when invoked, sends the Dismiss event to the supplied
 * onNavigationEvent callback.
 */
package ru.dalretra.android.presentation.view.wizard.connection

internal class WizardConnectionEntryMethodScreenWizardConnectionEntryMethodScreenClosure2x1x2x1(
    private val onNavigationEvent: (WizardConnectionEntryMethodEvent) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        onNavigationEvent(WizardConnectionEntryMethodEvent.Dismiss)
    }
}
