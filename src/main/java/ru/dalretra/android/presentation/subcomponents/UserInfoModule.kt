/*
 * Builds the user info interactor and presenter for the UserInfoView and scope given at
 * construction. The interactor is created from the data, sync, auth, subscription and billing
 * dependencies passed in, and is returned behind UserInfoInteractorInput. createUserInfoPresenter
 * then sets the view and, for a UserInfoInteractor, makes the presenter the interactor's output.
 * It returns the presenter as UserInfoPresenterInput.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.interactor.userinfo.UserInfoInteractor
import ru.dalretra.mobile.domain.interactor.userinfo.UserInfoInteractorInput
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.auth.AuthService
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.presentation.presenter.userinfo.UserInfoPresenter
import ru.dalretra.mobile.presentation.presenter.userinfo.UserInfoPresenter2 as UserInfoPresenterInput
import ru.dalretra.mobile.presentation.presenter.userinfo.UserInfoView
import sync.DataSyncService

class UserInfoModule(
    private val view: UserInfoView,
    private val scope: CoroutineScope
) {
    fun createUserInfoInteractor(
        repository: Repository,
        dalreTraAPI: DalreTraAPI,
        dataSyncService: DataSyncService,
        authService: AuthService,
        backgroundContext: CoroutineContext,
        eventBus: EventBus,
        subscriptionService: SubscriptionService,
        billingProvider: SubscriptionProduct.Billing
    ): UserInfoInteractorInput {
        return UserInfoInteractor(
            repository,
            dalreTraAPI,
            dataSyncService,
            authService,
            backgroundContext,
            eventBus,
            subscriptionService,
            billingProvider
        )
    }

    fun createUserInfoPresenter(interactor: UserInfoInteractorInput): UserInfoPresenterInput {
        val presenter = UserInfoPresenter(interactor, scope)
        presenter.view = view
        // Only the concrete UserInfoInteractor gets the output link, and any other
        // UserInfoInteractorInput is left without one. The presenter's view is set either way.
        if (interactor is UserInfoInteractor) {
            interactor.output = presenter
        }
        return presenter
    }
}
