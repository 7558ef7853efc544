/*
 * Sets up the subscription screen. createInteractor builds a SubscribeInteractor from the
 * repository, localized strings, subscription service and background context. createPresenter
 * takes it as SubscribeInteractorInput, attaches the stored view and scope, and links the
 * interactor's output to the presenter. The presenter is returned through SubscribePresenter2,
 * imported here under the name SubscribeActions.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscribeInteractor
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscribeInteractorInput
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.SubscribePresenter2 as SubscribeActions
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.SubscribePresenter
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.SubscribeView

class SubscribeModule(private val view: SubscribeView, private val scope: CoroutineScope) {
    fun createInteractor(
        repository: Repository,
        resources: LocalizedStrings,
        subscriptionService: SubscriptionService,
        backgroundContext: CoroutineContext,
    ): SubscribeInteractorInput {
        return SubscribeInteractor(
            repository,
            resources,
            subscriptionService,
            backgroundContext
        )
    }

    fun createPresenter(
        interactor: SubscribeInteractorInput,
        resources: LocalizedStrings,
    ): SubscribeActions {
        val presenter = SubscribePresenter(interactor, scope, resources)
        presenter.view = view
        // Other SubscribeInteractorInput implementations get a presenter but no output link back
        // to it.
        if (interactor is SubscribeInteractor) {
            interactor.output = presenter
        }
        return presenter
    }
}
