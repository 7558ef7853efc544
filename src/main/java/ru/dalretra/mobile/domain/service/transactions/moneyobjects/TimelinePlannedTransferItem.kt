/*
 * Turns a reminder marker for a planned transfer into a timeline item that holds both accounts and
 * both amounts. The Factory drops it only when both accounts have a foreign owner. Each amount
 * uses its own account's instrument, and outcome keeps the marker's sign. split reacts only to
 * account changes and applies the same change to each side in turn. It deletes when either side
 * reports DELETE or both end up foreign-owned. createRow yields the same reminder-marker row as
 * the planned transaction.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import kotlin.reflect.KClass
import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

data class TimelinePlannedTransferItem(
    override val id: String,
    override val date: PlatformDate,
    override val created: Long,
    val incomeAccount: TimelineAccount,
    val outcomeAccount: TimelineAccount,
    val income: Amount<Instrument2.Data>,
    val outcome: Amount<Instrument2.Data>,
    val comment: String?,
    val isForecast: Boolean = false,
    val reminderId: String? = null,
    override val selected: Boolean = false
) : TimelineTransaction(id, date, created) {
    private val rowId = baseRowId

    companion object Factory {
        /**
         * Differs from the planned transaction's 10000, so transfers get their own row type.
         */
        val baseRowId: Int = TimelineItemType.wrap(10001)

        fun typeCode() = baseRowId

        fun create(marker: ReminderMarker, userId: String): TimelinePlannedTransferItem? {
            val incomeAccount = TimelineAccount(marker.incomeAccount, userId)
            val outcomeAccount = TimelineAccount(marker.outcomeAccount, userId)
            // A transfer with one own side is still shown.
            if (incomeAccount.isForeignOwner && outcomeAccount.isForeignOwner) {
                return null
            }
            // Unlike the planned transaction, outcome is not negated here.
            return TimelinePlannedTransferItem(
                id = marker.id,
                date = marker.date,
                created = Long.MAX_VALUE.dec(),
                incomeAccount = incomeAccount,
                outcomeAccount = outcomeAccount,
                income = Amount(marker.income, marker.incomeAccount.instrument.toData()),
                outcome = Amount(marker.outcome, marker.outcomeAccount.instrument.toData()),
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

    override val isReviewed: Boolean get() {
        return selected
    }

    /**
     * Tag and payee changes are ignored here; only a TimelineAccount entry has any effect.
     */
    override fun split(changes: Map<KClass<*>, Any>): Pair<ChangeType?, TimelineTransaction> {
        var updatedState = this
        var type: ChangeType? = null
        if (changes.containsKey(TimelineAccount::class)) {
            val (changeType, tagModel) = applyAccountChanges(
                incomeAccount,
                changes.getValue(TimelineAccount::class)
            )
            // A DELETE on the income side returns before the outcome side is evaluated.
            if (changeType == ChangeType.DELETE) {
                return Pair(ChangeType.DELETE, this)
            }
            val (changeType1, tagModel1) = applyAccountChanges(
                outcomeAccount,
                changes.getValue(TimelineAccount::class)
            )
            // type first holds the outcome side's result and is overridden below when the income
            // side reported a change.
            type = changeType1
            if (type == ChangeType.DELETE) {
                return Pair(ChangeType.DELETE, this)
            }
            // Deletes only when both sides are foreign-owned, matching the rule in create.
            if (tagModel.isForeignOwner && tagModel1.isForeignOwner) {
                return Pair(ChangeType.DELETE, this)
            }
            // The copy is made only if a side changed, and each amount takes its own account's
            // instrument.
            if (changeType != null || changeType1 != null) {
                updatedState = updatedState.copy(
                    incomeAccount = tagModel,
                    outcomeAccount = tagModel1,
                    income = income.copy(instrument = tagModel.instrument),
                    outcome = outcome.copy(instrument = tagModel1.instrument)
                )
            }
            // The income side wins. Example: income gives UPDATE and outcome gives null, so the
            // result is UPDATE.
            if (changeType != null) {
                type = changeType
            }
            if (type == null) {
                type = changeType1
            }
        }
        return Pair(type, updatedState)
    }

    /**
     * Same reminder-marker row as the planned transaction, keyed by id with created 0.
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
