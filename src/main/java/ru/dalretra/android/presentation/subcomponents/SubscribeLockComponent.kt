/*
 * Sets up the subscription-lock screen. createInteractor builds a SubscribeLockInteractor from the
 * repository, subscription service and background context, and returns it as
 * SubscribeLockInteractorInput. createPresenter takes the concrete SubscribeLockInteractor,
 * attaches the stored view and scope, and sets the interactor's output to the new presenter.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeLockInteractor
import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeLockInteractorInput
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.presentation.presenter.subscription.subscribelock.SubscribeLockActions
import ru.dalretra.mobile.presentation.presenter.subscription.subscribelock.SubscribeLockPresenter
import ru.dalretra.mobile.presentation.presenter.subscription.subscribelock.SubscribeLockView

class SubscribeLockComponent(private val view: SubscribeLockView, private val scope: CoroutineScope) {
    fun createInteractor(
        repository: Repository,
        subscriptionService: SubscriptionService,
        backgroundContext: CoroutineContext
    ): SubscribeLockInteractorInput {
        return SubscribeLockInteractor(repository, subscriptionService, backgroundContext)
    }

    /**
     * Each call creates a new presenter and replaces the interactor's output with it. Only the
     * most recent presenter stays linked.
     */
    fun createPresenter(interactor: SubscribeLockInteractor): SubscribeLockActions {
        val presenter = SubscribeLockPresenter(interactor, scope)
        presenter.view = view
        if (interactor is SubscribeLockInteractor) {
            interactor.output = presenter
        }
        return presenter
    }
}
