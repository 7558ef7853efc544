package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import amount.Amount
import app.budget.Instrument2
import app.budget.Merchant2
import kotlin.reflect.KClass
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

/**
 * A money item of the timeline: a recorded operation or a planned reminder marker. Rows order by
 * date and creation time; split applies account, tag and payee changes to a copy of the item.
 */
abstract class TimelineTransaction(
    open val id: String,
    open val date: PlatformDate,
    open val created: Long,
    open val accountBalance: Amount<Instrument2.Data>? = null,
    open val balanceChange: Decimal? = null,
) : TimelineRowBuilder(), KeyPairSource {
    open val selected: Boolean
        get() = false

    open fun getTimestamp(): Long = created

    open val isReviewed: Boolean get() = selected

    val reviewed: Boolean get() = isReviewed

    abstract override fun split(changes: Map<KClass<*>, Any>): Pair<ChangeType?, TimelineTransaction>

    fun withReviewed(reviewed: Boolean): TimelineTransaction = withSelected(reviewed)

    /**
     * The same item showing the given balance of the filtered account after it; planned items
     * show none and are returned as they are.
     */
    fun withAmount(accountBalance: Amount<Instrument2.Data>): TimelineTransaction = when (this) {
        is OperationMoneyObjects -> copy(accountBalance = accountBalance)
        is TransactionTransferItem -> copy(accountBalance = accountBalance)
        is TimelineDebtItem -> copy(accountBalance = accountBalance)
        else -> this
    }

    fun withSelected(selected: Boolean): TimelineTransaction = when (this) {
        is OperationMoneyObjects -> copy(selected = selected)
        is TransactionTransferItem -> copy(selected = selected)
        is TimelineDebtItem -> copy(selected = selected)
        is TimelinePlannedTransactionItem -> copy(selected = selected)
        is TimelinePlannedTransferItem -> copy(selected = selected)
        is TimelinePlannedDebtItem -> copy(selected = selected)
        else -> this
    }
}

/**
 * The changes of one kind of object, as buildObjectChanges gives them: DELETE maps the deleted
 * ids, UPDATE maps each updated id to its new value.
 */
private fun Any.changesOf(type: ChangeType): Map<*, *> = (this as Map<*, *>)[type] as? Map<*, *> ?: emptyMap<Any, Any>()

fun applyAccountChanges(account: TimelineAccount, changes: Any): Pair<ChangeType?, TimelineAccount> {
    if (changes.changesOf(ChangeType.DELETE).containsKey(account.id)) return ChangeType.DELETE to account
    val updated = changes.changesOf(ChangeType.UPDATE)[account.id] as? TimelineAccount
    return if (updated != null && updated != account) ChangeType.UPDATE to updated else null to account
}

/**
 * A deleted tag is taken off the list and an updated one replaced; either is an UPDATE of the item.
 */
fun applyTagChanges(tags: List<TagItem>?, changes: Any): Pair<ChangeType?, List<TagItem>?> {
    if (tags == null) return null to null
    val deleted = changes.changesOf(ChangeType.DELETE)
    val updated = changes.changesOf(ChangeType.UPDATE)
    val result = tags.filter { !deleted.containsKey(it.key) }.map { updated[it.key] as? TagItem ?: it }
    return (if (result != tags) ChangeType.UPDATE else null) to result
}

/**
 * A payee is a merchant when it has an id: a deleted merchant gives DELETE and no payee. A payee
 * typed by hand has no id and never changes.
 */
fun applyPayeeChanges(payee: Payee?, changes: Any): Pair<ChangeType?, Payee?> {
    val id = payee?.id ?: return null to payee
    if (changes.changesOf(ChangeType.DELETE).containsKey(id)) return ChangeType.DELETE to null
    val updated = changes.changesOf(ChangeType.UPDATE)[id] as? Payee
    return if (updated != null && updated != payee) ChangeType.UPDATE to updated else null to payee
}

/**
 * The changes of the objects that timeline items show, by the class of their item form: the
 * deleted ids, and each updated id with its item as it stands now.
 */
fun Map<Model, Map<ChangeType, List<String>>>.buildObjectChanges(context: ManagedObjectContext): Map<KClass<*>, Any> {
    val userId = context.user.id
    val forms = mapOf<Model, Pair<KClass<*>, (ManagedObject) -> Any>>(
        Model.ACCOUNT to (TimelineAccount::class to { it: ManagedObject -> TimelineAccount(it as Account, userId) }),
        Model.TAG to (TagItem::class to { it: ManagedObject -> TagItem(it as Tag2) }),
        Model.MERCHANT to (Payee::class to { it: ManagedObject -> Payee(it.id, (it as Merchant2).title) })
    )
    return entries.mapNotNull { (model, changes) ->
        val (itemClass, form) = forms[model] ?: return@mapNotNull null
        itemClass to mapOf(
            ChangeType.DELETE to changes[ChangeType.DELETE].orEmpty().associateWith { null },
            ChangeType.UPDATE to changes[ChangeType.UPDATE].orEmpty().associateWith { form(context.getObject(ManagedObjectId(model, it))) }
        )
    }.toMap()
}

/**
 * Both sets of changes together, kind by kind.
 */
fun <T> Map<ChangeType, List<T>>.mergeChanges(other: Map<ChangeType, List<T>>): Map<ChangeType, List<T>> =
    (keys + other.keys).associateWith { this[it].orEmpty() + other[it].orEmpty() }

@JvmName("mergeChangeMaps")
fun <T> mergeChanges(changes: Map<ChangeType, List<T>>, other: Map<ChangeType, List<T>>) = changes.mergeChanges(other)
