package ru.dalretra.mobile.domain.interactor.linktransaction

import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.util.Either

interface LinkTransactionInteractor2 {

    suspend fun selectTransaction(inputId: String): List<TimelineTransaction>

    suspend fun searchTransactions(query: String): List<TimelineTransaction>

    suspend fun loadLinkedTransactions(): Either<Unit, Unit>

    suspend fun linkTransaction(transactionId: String): List<TimelineTransaction>

    /**
     * Answers synchronously, unlike the suspending operations around it.
     */
    fun isLinkingAvailable(): Boolean

    suspend fun unlinkTransaction(transactionId: String): List<TimelineTransaction>
}
