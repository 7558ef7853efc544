/*
 * Builds the restore subscription interactor and its view model. The interactor gets the
 * subscription service, a background context and a lambda that hands over the repository only
 * while SessionCache has a current user. The view model uses the module's scope and localized
 * strings, and no output link is set here.
 */
package ru.dalretra.android.presentation.subcomponents

import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionInteractor2
import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewModel

class RestoreSubscriptionModule(
    private val scope: CoroutineScope
) {
    fun provideRestoreSubscriptionInteractor(
        subscriptionService: SubscriptionService,
        repositoryProvider: Provider<Repository>,
        backgroundContext: CoroutineContext
    ): RestoreSubscriptionInteractor2 = RestoreSubscriptionInteractor(
        subscriptionService = subscriptionService,
        repositoryProvider = { if (SessionCache.getCurrentUser() != null) repositoryProvider.get() else null },
        backgroundContext = backgroundContext
    )

    fun provideRestoreSubscriptionViewModel(
        interactor: RestoreSubscriptionInteractor,
        resources: LocalizedStrings
    ) = RestoreSubscriptionViewModel(
        scope = scope,
        interactor = interactor,
        resources = resources
    )
}
