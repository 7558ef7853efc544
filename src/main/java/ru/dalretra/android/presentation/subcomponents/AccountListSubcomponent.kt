/*
 * Builds the account list screen's interactor and presenter and joins them to each other and to
 * the view. The interactor is made first, with its own AccountFilterFactory for making list
 * builders. The presenter is then made from that interactor and the shared scope, gets the view,
 * and becomes the interactor's output, so results pass from interactor to presenter to view.
 */
package ru.dalretra.android.presentation.subcomponents

import accountlist.DefaultAccountListInteractor as DefaultAccountsListBuilder
import app.budget.Instrument2
import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.accounts.AccountGroupFactory
import ru.dalretra.mobile.domain.interactor.accounts.AccountListInteractor
import ru.dalretra.mobile.domain.interactor.accounts.AccountListInteractor2
import ru.dalretra.mobile.domain.interactor.accounts.AccountsFilter
import ru.dalretra.mobile.domain.interactor.accounts.AccountsListBuilder
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem.GroupType
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.PluginPreferences
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter
import ru.dalretra.mobile.presentation.presenter.accounts.AccountsView

/**
 * Holds the view and coroutine scope that the presenter made here receives; the interactor method
 * does not use them.
 */
class AccountListSubcomponent(
    private val view: AccountsView,
    private val scope: CoroutineScope,
) {
    fun createAccountListInteractor(
        repository: Repository,
        preferences: PluginPreferences,
        pluginRepository: PluginRepository,
        eventService: EventBus,
        backgroundContext: CoroutineContext,
        pluginManager: PluginBridge,
    ) = AccountListInteractor(
        repository = repository,
        preferences = preferences,
        pluginRepository = pluginRepository,
        eventService = eventService,
        backgroundContext = backgroundContext,
        pluginManager = pluginManager,
        accountsGroupControllerFactory = AccountFilterFactory()
    )

    /**
     * Sets the presenter's view and registers it as the interactor's output in one step, so the
     * presenter returned is already wired both ways.
     */
    fun createAccountListPresenter(interactor: AccountListInteractor): AccountListPresenter = AccountListPresenter(
        interactor = interactor,
        scope = scope
    ).also {
        it.view = view
        (interactor as? AccountListInteractor)?.output = it
    }

    /**
     * Turns the untyped default filter map into a DefaultAccountListInteractor, imported here as
     * DefaultAccountsListBuilder, keyed by group type.
     */
    internal class AccountFilterFactory : AccountGroupFactory {
        /**
         * Type erasure means the cast is not checked at run time, so callers must pass only
         * GroupType keys and AccountsFilter values; a wrong entry fails later, where it is read.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createGroup(
            defaultFilters: Map<Any?, Any?>,
            defaultCurrency: Instrument2.Data,
        ): AccountsListBuilder = DefaultAccountsListBuilder(defaultFilters as Map<GroupType, AccountsFilter>, defaultCurrency)
    }
}
