/*
 * Drives a wizard poll: it loads the current poll through WizardPollInteractor, shows or hides it
 * on the view, tracks the option the user picks and submits that option to get the next poll.
 * Coroutines run in GlobalScope on uiContext, which is where poll and selectedOption are updated.
 * The selection is reset whenever a poll is loaded or received.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.poll

import delegates.weak as delegatedProperty
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.data.dto.Poll
import ru.dalretra.mobile.domain.interactor.wizard.poll.WizardPollInteractor

class WizardPollPresenter(
    private val interactor: WizardPollInteractor,
    private val uiContext: CoroutineContext
) : WizardPollContract {
    /**
     * The view may be absent, so every call on it is null-safe.
     */
    var view: WizardPollViewInput? by delegatedProperty()
    private var poll: Poll? = null
    private var selectedOption: Poll.Option? = null

    private fun renderPoll(poll: Poll?) {
        selectedOption = null
        if (poll != null) view?.showPoll(poll)
        else view?.hidePoll()
    }

    override fun onLoad() {
        val localPoll = this.poll
        if (localPoll != null) {
            view?.showPoll(localPoll)
        } else {
            GlobalScope.launch(context = uiContext) {
                poll = interactor.loadPoll()
                renderPoll(poll)
            }
        }
    }

    override fun checkPollAvailability() {
        GlobalScope.launch(context = uiContext) {
            if (poll != null) {
                view?.setAvailable(true)
            } else {
                poll = interactor.loadPoll()
                selectedOption = null
                view?.setAvailable(poll != null)
            }
        }
    }

    override fun onNextClick() {
        // With no current poll, the view is hidden and nothing is submitted; the elvis to Unit
        // keeps the early return valid when view is null.
        val pollId = this.poll?.id ?: return view?.hidePoll() ?: Unit
        val selectedOptionId = this.selectedOption?.id
        if (selectedOptionId == null) {
            view?.showOptionNotSelected()
            return
        }
        GlobalScope.launch(context = uiContext) {
            // The interactor's reply replaces the current poll, and a null reply ends the sequence
            // by hiding the poll.
            poll = interactor.selectOption(pollId, selectedOptionId)
            selectedOption = null
            poll?.let {
                view?.showNextPoll(it)
            } ?: view?.hidePoll()
        }

    }

    override fun onPoll(poll: Poll) {
        this.poll = poll
        selectedOption = null
        view?.showPoll(poll)
    }

    override fun onOptionSelected(option: Poll.Option) {
        selectedOption = option
    }
}
