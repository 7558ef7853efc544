/*
 * The two states of the SMS parsing step: permission still required, or completed.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.smsparsing

sealed class WizardSmsParsingState {
    object PermissionRequired : WizardSmsParsingState()
    object Completed : WizardSmsParsingState()
}
