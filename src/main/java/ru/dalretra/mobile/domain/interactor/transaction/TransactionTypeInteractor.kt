package ru.dalretra.mobile.domain.interactor.transaction

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction

/**
 * An income, an outcome or a transfer may become any of the three, its own kind first; a debt, a
 * loan or a missing transaction gets none.
 */
class TransactionTypeInteractor(
    private val repository: Repository,
    private val backgroundContext: CoroutineContext
) : TransactionInteractor {
    var output: TransactionTypeInput? = null

    override suspend fun fetchSuggestions(transactionId: String): List<TransactionType> = withContext(backgroundContext) {
        val transaction = ManagedObjectContext(repository).fetch(FetchRequest.byId<Transaction>(transactionId)).firstOrNull()
        val own = when (transaction?.type) {
            MoneyObject.Type.INCOME -> TransactionType.INCOME
            MoneyObject.Type.OUTCOME -> TransactionType.OUTCOME
            MoneyObject.Type.TRANSFER -> TransactionType.TRANSFER
            else -> return@withContext emptyList()
        }
        listOf(own) + TransactionType.values().filter { it != own }
    }
}
