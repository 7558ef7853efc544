/*
 * Builds the wizard poll step: an interactor that uses the DalreTraAPI on a background context,
 * and a view model. The view model gets the stored scope, the interactor, localized strings and
 * analytics. No output link is set on the interactor, so the view model reaches it only through
 * its constructor.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import plugins.AnalyticsTracker
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.interactor.wizard.poll.PollInteractor
import ru.dalretra.mobile.domain.interactor.wizard.poll.WizardPollInteractor
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollViewModel

class WizardPollComponent(private val scope: CoroutineScope) {
    fun createInteractor(dalreTraAPI: DalreTraAPI, backgroundContext: CoroutineContext): PollInteractor {
        return WizardPollInteractor(dalreTraAPI, backgroundContext)
    }

    fun createViewModel(
        interactor: PollInteractor,
        resources: LocalizedStrings,
        analytics: AnalyticsTracker
    ): WizardPollViewModel {
        // The arguments are positional, so their order must match the view model's constructor:
        // scope first, then interactor, strings and analytics.
        return WizardPollViewModel(scope, interactor, resources, analytics)
    }
}
