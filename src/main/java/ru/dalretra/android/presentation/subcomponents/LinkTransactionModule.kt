/*
 * Wires the link transaction feature. The interactor is built from the repository, background
 * context and analytics, and the presenter is built from it and the module's scope, then linked
 * both ways: to the view held by the module, and back from the interactor as its output.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.interactor.linktransaction.LinkTransactionInteractor
import ru.dalretra.mobile.domain.interactor.linktransaction.LinkTransactionInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.linktransaction.LinkTransactionActions
import ru.dalretra.mobile.presentation.presenter.linktransaction.LinkTransactionPresenter
import ru.dalretra.mobile.presentation.presenter.linktransaction.LinkTransactionView

class LinkTransactionModule(
        private val view: LinkTransactionView,
        private val scope: CoroutineScope
) {
    fun provideLinkTransactionInteractor(
            repository: Repository,
            backgroundContext: CoroutineContext,
            analytics: AnalyticsTracker
    ): LinkTransactionInteractor2 = LinkTransactionInteractor(
            repository = repository,
            backgroundContext = backgroundContext,
            analytics = analytics
    )

    fun provideLinkTransactionPresenter(interactor: LinkTransactionInteractor2): LinkTransactionPresenter =
            LinkTransactionPresenter(interactor = interactor, scope = scope).also { presenter ->
                presenter.view = view
                (interactor as? LinkTransactionInteractor)?.output = presenter
            }
}
