/*
 * Turns a reminder marker for a planned income or outcome into a timeline item. The Factory picks
 * the income or outcome account by marker type, returns null when that account has a foreign
 * owner, and stores the sum signed by its effect on balance. split then applies pending changes
 * keyed by class in a fixed order (account, tags, payee). It returns the first non-null change
 * type and an updated copy, or DELETE as soon as a step calls for removal. createRow maps the item
 * to a reminder-marker row keyed by its id.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import kotlin.reflect.KClass
import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

data class TimelinePlannedTransactionItem(
    override val id: String,
    override val date: PlatformDate,
    override val created: Long,
    val tags: List<TagItem>?,
    val account: TimelineAccount,
    val sum: Amount<Instrument2.Data>,
    val payee: Payee?,
    val comment: String?,
    val reminderId: String? = null,
    val isForecast: Boolean = false,
    override val selected: Boolean = false
) : TimelineTransaction(id, date, created) {
    /**
     * Same value for every instance, taken from the companion's baseRowId.
     */
    private val rowId = baseRowId

    companion object Factory {
        /**
         * Differs from the 10001 used by the planned transfer item, so the two kinds get distinct
         * row types.
         */
        val baseRowId: Int = TimelineItemType.wrap(10000)

        fun typeCode() = baseRowId

        /**
         * Returns null when the chosen account has a foreign owner, so such markers produce no
         * item.
         */
        fun create(marker: ReminderMarker, userId: String): TimelinePlannedTransactionItem? {
            val account = TimelineAccount(
                if (marker.type == MoneyObject.Type.INCOME) marker.incomeAccount else marker.outcomeAccount,
                userId
            )
            if (account.isForeignOwner) {
                return null
            }

            // created is Long.MAX_VALUE - 1 for every planned item, and getTimestamp returns it;
            // reminderId comes from the marker's reminder.
            return TimelinePlannedTransactionItem(
                id = marker.id,
                date = marker.date,
                created = Long.MAX_VALUE.dec(),
                tags = marker.tag?.map { TagItem(it) },
                account = account,
                sum = if (marker.type == MoneyObject.Type.INCOME) {
                    // Income keeps the marker's sign.
                    Amount(marker.income, marker.incomeAccount.instrument.toData())
                } else {
                    // Outcome is negated so the sum carries its balance effect, as on an operation;
                    // both sides take the instrument of their own account.
                    Amount(marker.outcome.negate(), marker.outcomeAccount.instrument.toData())
                },
                payee = Payee.create(marker.merchant, marker.payee),
                comment = marker.comment,
                isForecast = marker.isForecast,
                reminderId = marker.reminder.id
            )
        }
    }


    override fun getType() = rowId

    override fun getTimestamp(): Long {
        return created
    }

    /**
     * Reports the selection flag as the reviewed state.
     */
    override val isReviewed: Boolean get() {
        return selected
    }

    /**
     * Each change kind runs only when its class key is present. A DELETE from any step returns at
     * once, and later steps are skipped. Example: account gives null and tags give UPDATE, so the
     * result is UPDATE with the new tags.
     */
    override fun split(changes: Map<KClass<*>, Any>): Pair<ChangeType?, TimelineTransaction> {
        var updatedState = this
        var type: ChangeType? = null
        if (changes.containsKey(TimelineAccount::class)) {
            // tagModel here is the updated account returned for the account change.
            val (changeType, tagModel) = applyAccountChanges(
                account,
                changes.getValue(TimelineAccount::class)
            )
            type = changeType
            // Returns the untouched item, not a partly updated copy.
            if (type == ChangeType.DELETE) {
                return Pair(ChangeType.DELETE, this)
            }
            // An account that has moved to a foreign owner also removes the item, as in create.
            if (tagModel.isForeignOwner) {
                return Pair(ChangeType.DELETE, this)
            }
            // The sum keeps its value but takes the new account's instrument.
            updatedState = updatedState.copy(
                account = tagModel,
                sum = sum.copy(instrument = tagModel.instrument)
            )
        }
        if (changes.containsKey(TagItem::class)) {
            val (changeType, tagModel) = applyTagChanges(
                tags,
                changes.getValue(TagItem::class)
            )
            // Only UPDATE turns an empty list into null; any other result, including null, stores
            // the returned list as is.
            when (changeType) {
                ChangeType.UPDATE -> {
                    // An emptied tag list is kept as null
                    if (tagModel.isNullOrEmpty()) {
                        updatedState = updatedState.copy(tags = null)
                    } else {
                        updatedState = updatedState.copy(tags = tagModel)
                    }
                }
                else -> updatedState = updatedState.copy(tags = tagModel)
            }

            // Unlike the account step, this returns the copy that already carries the new tags.
            if (changeType == ChangeType.DELETE) {
                return Pair(ChangeType.DELETE, updatedState)
            }
            // A change type set by the account step takes precedence over the tag result.
            if (type == null) {
                type = changeType
            }
        }
        if (changes.containsKey(Payee::class)) {
            val (changeType, payeeModel) = applyPayeeChanges(
                payee,
                changes.getValue(Payee::class)
            )
            if (changeType == ChangeType.DELETE) {
                return Pair(ChangeType.DELETE, updatedState)
            }
            // The payee is replaced only when a change was reported, so a null type keeps the
            // current payee.
            if (changeType != null) {
                updatedState = updatedState.copy(payee = payeeModel)
            }
            if (type == null) {
                type = changeType
            }
        }
        return Pair(type, updatedState)
    }

    /**
     * The row uses the item's own date and id with created 0.
     */
    override fun createRow(defaultDate: PlatformDate): TimelineRowValue {
        return TimelineRowValue(
            date = date,
            type = TimelineRowValue.RowType.REMINDER_MARKER,
            created = 0,
            uuid = id
        )
    }
}
