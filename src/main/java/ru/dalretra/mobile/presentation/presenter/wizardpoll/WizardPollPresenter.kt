/*
 * Drives a poll wizard by keeping the current poll and chosen option, loading and answering polls
 * through the interactor in coroutines on uiContext, and reporting to the view. Each answer
 * replaces the cached poll with the next one, and each shown poll clears the selection.
 */
package ru.dalretra.mobile.presentation.presenter.wizardpoll

import delegates.weak as propertyDelegate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.data.dto.Poll
import ru.dalretra.mobile.domain.interactor.wizardpoll.WizardPollInteractor

class WizardPollPresenter constructor(
        private val interactor: WizardPollInteractor,
        private val uiContext: CoroutineContext
) : WizardPollPresenter2 {

    private var poll: Poll? = null
    private var selectedOption: Poll.Option? = null

    var view: WizardPollViewInput? by propertyDelegate()

    override fun onLoad() {
        // A cached poll is reshown without reloading; otherwise one is loaded, and a null result
        // shows the no-poll state.
        poll?.also {
            view?.showPoll(it)
        } ?: GlobalScope.launch(uiContext) {
            poll = interactor.loadPoll()
            showPoll(poll)
        }
    }

    override fun checkPollAvailability() {
        GlobalScope.launch(uiContext) {
            if (poll != null) {
                view?.setPollAvailable(true)
            } else {
                poll = interactor.loadPoll()
                selectedOption = null
                view?.setPollAvailable(poll != null)
            }
        }
    }

    override fun onNextClick() {
        // Ids are captured before launching, and a missing poll or option is reported to the view
        // instead of sending.
        val pollId = poll?.id ?: return view?.showNoPoll() ?: Unit
        val optionId = selectedOption?.id ?: return view?.showOptionNotSelected() ?: Unit
        GlobalScope.launch(uiContext) {
            // The reply becomes the current poll, so null ends the sequence with showNoPoll.
            poll = interactor.sendAnswer(pollId, optionId)
            selectedOption = null
            poll?.also {
                view?.showNextPoll(it)
            } ?: view?.showNoPoll()
        }
    }

    override fun onPollLoaded(poll: Poll) {
        this.poll = poll
        showPoll(poll)
    }

    override fun onOptionSelected(option: Poll.Option) {
        selectedOption = option
    }

    private fun showPoll(poll: Poll?) {
        selectedOption = null
        poll?.also {
            view?.showPoll(it)
        } ?: view?.showNoPoll()
    }
}
