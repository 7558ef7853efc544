/*
 * Two events: Dismiss with no data, and OptionSelected carrying the chosen
 * WizardConnectionViewState.DataEntryMethod.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState

interface WizardConnectionEntryMethodEvent {
    object Dismiss : WizardConnectionEntryMethodEvent

    data class OptionSelected(val method: WizardConnectionViewState.DataEntryMethod): WizardConnectionEntryMethodEvent
}
