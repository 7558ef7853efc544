/*
 * States of the connection step: loading, the intro, the connect screen, and the data-entry
 * question, whose options each carry their own selection flag. DataEntryMethod names the two
 * answers.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.connection

sealed class WizardConnectionViewState {
    object Loading: WizardConnectionViewState()
    object ChooseEntryMethod: WizardConnectionViewState()
    object ConnectionView: WizardConnectionViewState()

    data class ChooseDataEntryMethod(
        val options: List<Option>,
        val proceedButtonTitle: String
    ) : WizardConnectionViewState() {
        data class Option(
            val method: DataEntryMethod,
            val title: String,
            val description: String,
            val isSelected: Boolean
        )
    }

    enum class DataEntryMethod {
        IMPORT,
        MANUAL
    }
}
