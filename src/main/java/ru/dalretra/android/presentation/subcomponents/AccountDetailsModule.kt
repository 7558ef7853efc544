/*
 * Builds the account-details interactor and presenter and links them both ways. createInteractor
 * makes an AccountDetailsInteractor from the repository, background context and event bus.
 * createPresenter takes it through the AccountDetailsInteractor2 type, gives the presenter the
 * stored view and scope, and points the interactor's output back at the presenter.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.accountdetails.AccountDetailsInteractor
import ru.dalretra.mobile.domain.interactor.accountdetails.AccountDetailsInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter
import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsView

class AccountDetailsModule(private val view: AccountDetailsView, private val scope: CoroutineScope) {
    fun createInteractor(
       repository: Repository,
       backgroundContext: CoroutineContext,
       eventService: EventBus
    ): AccountDetailsInteractor {
        return AccountDetailsInteractor(repository, backgroundContext, eventService)
    }

    fun createPresenter(interactor: AccountDetailsInteractor2): AccountDetailsPresenter {
        val presenter = AccountDetailsPresenter(interactor, scope)
        presenter.view = view
        // Only the concrete class gets this link back. Any other AccountDetailsInteractor2 gets a
        // presenter whose interactor has no output set.
        if (interactor is AccountDetailsInteractor) {
            interactor.output = presenter
        }
        return presenter
    }
}
