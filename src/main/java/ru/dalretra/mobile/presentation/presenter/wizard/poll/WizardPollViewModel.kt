/*
 * Runs the poll step: onCreate loads a poll once, selectOption records a choice, proceed submits
 * it and skip leaves the poll. The coroutine actions share one mutex through tryLock, so a tap
 * that arrives while another action runs is dropped, not queued.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.poll

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import plugins.AnalyticsTracker
import ru.dalretra.mobile.data.dto.Poll
import ru.dalretra.mobile.domain.interactor.wizard.poll.PollInteractor
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapStateFlow
import ru.dalretra.mobile.presentation.LocalizedStrings

class WizardPollViewModel(
    private val scope: CoroutineScope,
    private val interactor: PollInteractor,
    private val resources: LocalizedStrings,
    private val analytics: AnalyticsTracker
) {
    private val mutex = Mutex()
    private val _state = MutableStateFlow<WizardPollState?>(null)
    val state: StateFlow<WizardPollState?> = _state.wrapStateFlow()

    /**
     * Maps a poll to a fresh Selected state with no choice and no error, and null to Answered; if
     * answerPoll returns another poll, that poll is shown next.
     */
    private fun emitState(poll: Poll?) {
        val state = poll?.let {
            WizardPollState.WizardPollStateSelected(
                poll = it,
                selectedOptionId = null,
                error = null
            )
        } ?: WizardPollState.WizardPollStateAnswered
        // On a MutableStateFlow, tryEmit never suspends and always succeeds, replacing the
        // previous value.
        _state.tryEmit(state)
    }

    fun onCreate() {
        scope.launch {
            if (!mutex.tryLock()) return@launch
            try {
                // A second onCreate call does not reload the poll and overwrite a loaded or
                // answered state.
                if (state.value != null) return@launch
                val poll = interactor.getPoll()
                emitState(poll)
            } finally {
                mutex.unlock()
            }
        }
    }

    fun onProceedButtonClick() {
        scope.launch {
            if (!mutex.tryLock()) return@launch
            try {
                val currentState = state.value
                if (currentState !is WizardPollState.WizardPollStateSelected) return@launch
                val selectedOptionId = currentState.selectedOptionId
                // No option chosen yet: keep the poll and attach the localized error without
                // calling the interactor.
                if (selectedOptionId == null) {
                    _state.tryEmit(
                        currentState.copy(
                            error = resources.getString("wizardPoll_errorChooseAnswer")
                        )
                    )
                    return@launch
                }
                val poll = interactor.answerPoll(
                    pollId = currentState.poll.id,
                    selectedOptionId = selectedOptionId
                )
                emitState(poll)
            } finally {
                mutex.unlock()
            }
        }
    }

    /**
     * Works synchronously outside the mutex and accepts only ids from the current poll's options;
     * a valid pick also clears any earlier error.
     */
    fun selectOption(option: Poll.Option) {
        val currentState = state.value
        if (currentState !is WizardPollState.WizardPollStateSelected) return
        currentState.poll.options.find { it.id == option.id }?.let {
            _state.tryEmit(
                currentState.copy(
                    selectedOptionId = it.id,
                    error = null
                )
            )
        }
    }

    fun onSkipButtonClick() {
        scope.launch {
            if (!mutex.tryLock()) return@launch
            try {
                // Skip acts only while a poll is shown and moves to Answered without calling the
                // interactor.
                if (state.value is WizardPollState.WizardPollStateSelected) {
                    emitState(null)
                }
            } finally {
                mutex.unlock()
            }
        }
    }

    fun trackScreen() {
        analytics.track("wizard_poll_view")
    }
}
