/*
 * Runs transfer-related reads and writes for one transaction on backgroundContext. Each call
 * either opens its own ManagedObjectContext over the repository or hands the repository and
 * arguments to a separate closure object. Lookups resolve the transaction and the account by id
 * and return false or an empty list when either is missing. The instrument of the transaction's
 * matching side decides both the match check and the account ordering; that is the invoice's
 * instrument when present and otherwise the account's.
 */
package ru.dalretra.mobile.domain.interactor.maketransfer

import delegates.weak as propertyDelegate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import amount.Amount
import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction

class MakeTransferInteractor(
    private val repository: Repository,
    private val backgroundContext: CoroutineContext,
    internal val analytics: AnalyticsTracker
) : MakeTransferInteractor2 {
    /**
     * Held through propertyDelegate rather than a plain backing field.
     */
    var output: MakeTransferParams? by propertyDelegate()

    override suspend fun findTransferTarget(transactionId: String): List<TransactionVO> {
        // The block is a separate closure object that gets the repository and the id, so its work
        // runs on backgroundContext.
        return withContext(backgroundContext, MakeTransferInteractorFetchOperationsClosure2(repository, transactionId))
    }

    override suspend fun createTransfer(transactionId: String, account: AccountVO): Boolean {
        return withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val transaction = context.fetch(FetchRequest.byId<Transaction>(transactionId)).firstOrNull()
                ?: return@withContext false
            val secondAccount = context.fetch(FetchRequest.byId<Account>(account.id)).firstOrNull()
                ?: return@withContext false
            // True when the account shares the instrument of the matching side of the transaction
            return@withContext when {
                // With no income invoice, the left side compares null with the account's
                // instrument id, so the income account's instrument settles the result.
                transaction.type == MoneyObject.Type.INCOME -> transaction.incomeInvoice?.instrument?.id == secondAccount.instrument.id ||
                        transaction.incomeAccount.instrument.id == secondAccount.instrument.id
                transaction.type == MoneyObject.Type.OUTCOME -> transaction.outcomeInvoice?.instrument?.id == secondAccount.instrument.id ||
                        transaction.outcomeAccount.instrument.id == secondAccount.instrument.id
                else -> false
            }
        }
    }

    override suspend fun updateTransfer(transactionId: String, account: AccountVO) {
        // Returns nothing, so callers only see completion or an exception thrown from the closure.
        withContext(backgroundContext, MakeTransferInteractorMakeTransferClosure2(repository, transactionId, account))
    }

    override suspend fun saveTransferFields(transactionId: String, transactionVO: TransactionVO) {
        withContext(
            backgroundContext,
            MakeTransferInteractorMakeTransferClosure4(repository, transactionId, transactionVO, this)
        )
    }

    override suspend fun deleteTransfer(transactionId: String): List<AccountVO> {
        // The first sort key is false for a matching account, and false sorts before true. So
        // accounts A (other instrument, "Cash") and B (matching, "Zeta") come out as B, then A.
        return withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val transaction = context.fetch(FetchRequest.byId<Transaction>(transactionId)).firstOrNull()
                ?: return@withContext emptyList()
            // Any type other than INCOME takes the outcome side here, whereas createTransfer
            // returns false for types other than INCOME and OUTCOME.
            val instrument = if (transaction.type == MoneyObject.Type.INCOME) {
                transaction.incomeInvoice?.instrument?.id ?: transaction.incomeAccount.instrument.id
            } else {
                transaction.outcomeInvoice?.instrument?.id ?: transaction.outcomeAccount.instrument.id
            }
            // Accounts in the transaction's instrument come first, then ordered by title
            TransferFinder.getActiveAccounts(context, context.user.id)
                .sortedWith(compareBy({ it.instrument.id != instrument }, { it.title }))
                .map {
                    // The balance is paired with the account's own instrument data, not the
                    // transaction's.
                    AccountVO(
                        id = it.id,
                        title = it.title,
                        balance = Amount(it.balance, it.instrument.toData()),
                        accountType = it.type,
                        companyId = it.company?.id
                    )
                }
        }
    }
}
