package ru.dalretra.mobile.domain.interactor.maketransfer

/**
 * Suspending calls that turn a transaction into a transfer to another account, and back.
 */
interface MakeTransferInteractor2 {
    suspend fun createTransfer(id: String, accountVO: AccountVO): Boolean

    suspend fun deleteTransfer(id: String): List<AccountVO>

    suspend fun findTransferTarget(id: String): List<TransactionVO>

    suspend fun saveTransferFields(id: String, transactionVO: TransactionVO)

    suspend fun updateTransfer(id: String, accountVO: AccountVO)
}
