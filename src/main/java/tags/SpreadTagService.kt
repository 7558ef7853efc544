package tags

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory

/**
 * Spreading a category over a merchant: the merchant's other transactions whose tags differ get
 * the tags given to one of them.
 */
class SpreadTagService(private val managedObjectContextFactory: ManagedObjectContextFactory) {

    /** How many of the merchant's transactions, other than [exceptId], carry other tags. */
    fun countToSpread(merchantId: String, tagIds: List<String>, exceptId: String? = null): Int {
        val context = managedObjectContextFactory.createContext()
        return transactionsToChange(context.fetch(FetchRequest(Transaction::class)), merchantId, tagIds, exceptId).size
    }

    /** Gives the tags to the merchant's transactions that carry others; the count changed. */
    fun spread(merchantId: String, tagIds: List<String>, exceptId: String? = null): Int {
        val context = managedObjectContextFactory.createContext()
        val changed = transactionsToChange(context.fetch(FetchRequest(Transaction::class)), merchantId, tagIds, exceptId)
        if (changed.isEmpty()) return 0
        val tags = tagIds.map { context.getObject(ManagedObjectId(Model.fromClass(Tag::class), it)) as Tag }
        changed.forEach { it.tag = tags }
        context.save()
        return changed.size
    }

    private fun transactionsToChange(all: List<Transaction>, merchantId: String, tagIds: List<String>, exceptId: String?) =
        all.filter { transaction ->
            transaction.id != exceptId && transaction.merchant?.id == merchantId &&
                transaction.tag.orEmpty().map { it.id } != tagIds
        }
}
