/*
 * Poll step state: a loaded poll with the user's current choice and validation message, or the
 * final answered state.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.poll

import ru.dalretra.mobile.data.dto.Poll

sealed class WizardPollState {
    data class WizardPollStateSelected(
        val poll: Poll,
        val selectedOptionId: String?,
        val error: String?
    ) : WizardPollState() {
        override fun toString(): String =
            "Poll(poll=$poll, selectedOptionId=$selectedOptionId, error=$error)"
    }

    object WizardPollStateAnswered : WizardPollState()
}
