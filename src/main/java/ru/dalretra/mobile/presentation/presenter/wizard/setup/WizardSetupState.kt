/*
 * The two states of wizard setup: ready or unavailable.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.setup

sealed class WizardSetupState {
    object Ready : WizardSetupState()
    object Unavailable : WizardSetupState()
}
