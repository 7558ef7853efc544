package ru.dalretra.mobile.domain.interactor.timeline

import predicate.Predicate
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode
import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification
import ru.dalretra.mobile.util.Either
import selection.TransactionsSelectionInteractor

/**
 * What the timeline presenter asks of its interactor: the rows and quick filters for a filter,
 * the next and previous pages, and the banner and notification actions.
 */
interface TimelineInteractor2 : TransactionsSelectionInteractor {
    suspend fun getTransactionListMode(filter: Predicate?): TransactionListMode

    suspend fun loadTransactions(filter: Predicate?, visible: Boolean): List<TimelineSectionVO>

    suspend fun loadQuickFilters(filter: Predicate?): List<QuickFilter>

    suspend fun loadNext()

    suspend fun loadPrevious()

    suspend fun markAllAsViewed(ids: Set<String>)

    suspend fun closeBanner(id: String)

    /** The title a banner's link leads to, or Left when it leads nowhere. */
    suspend fun resolveBannerLink(link: String): Either<Unit, String>

    suspend fun closePendingBalanceCard(card: PendingBalanceDiffNotification.AccountBalanceDiff)

    suspend fun onNotificationsPermissionChanged()

    fun dispose()
}

/**
 * The name the timeline module gives the interactor's interface.
 */
typealias TimelineInteractorInput = TimelineInteractor2
