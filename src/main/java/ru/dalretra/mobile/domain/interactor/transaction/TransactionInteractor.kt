package ru.dalretra.mobile.domain.interactor.transaction

/**
 * The kinds a transaction may take, its own first.
 */
interface TransactionInteractor {
    suspend fun fetchSuggestions(transactionId: String): List<TransactionType>
}
