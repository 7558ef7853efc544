package ru.dalretra.android.presentation.view.wizard.connection

import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState

/**
 * Actions of the connection wizard: closing it, or choosing a data entry method.
 */
interface WizardConnectionAction {
    object Dismiss : WizardConnectionAction

    data class OnOptionSelected(val method: WizardConnectionViewState.DataEntryMethod): WizardConnectionAction
}
