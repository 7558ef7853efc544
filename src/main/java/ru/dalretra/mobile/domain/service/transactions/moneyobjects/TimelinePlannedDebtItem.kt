/*
 * Turns a ReminderMarker into a planned debt entry on the timeline. It uses the same
 * income-for-DEBT and outcome-otherwise rule for the account and the signed sum as the posted debt
 * item. It also records the forecast flag and the reminder's id. split applies account changes
 * before payee changes and reports DELETE for a removed or foreign-owned account or a lost payee.
 * createRow marks the entry as a REMINDER_MARKER row.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import amount.Amount
import app.budget.Instrument2
import kotlin.reflect.KClass
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

data class TimelinePlannedDebtItem constructor(
    override val id: String,
    override val date: PlatformDate,
    override val created: Long,
    val debtType: DebtType,
    val account: TimelineAccount,
    val sum: Amount<Instrument2.Data>,
    val payee: Payee,
    val comment: String?,
    val isForecast: Boolean = false,
    val reminderId: String? = null,
    override val selected: Boolean = false
) : TimelineTransaction(
    id,
    date,
    created
) {
    companion object {
        /**
         * This fixed code is returned by both typeCode() and getType().
         */
        private val typeCode2 = TimelineItemType.wrap(10002)
        fun typeCode() = typeCode2

        /**
         * Returns null only when the chosen account has isForeignOwner set. The marker must carry
         * a merchant or a payee, or the payee!! below throws.
         */
        fun create(marker: ReminderMarker, userId: String): TimelinePlannedDebtItem? {
            val account = if (marker.type == MoneyObject.Type.DEBT) {
                marker.incomeAccount
            } else {
                marker.outcomeAccount
            }.let { TimelineAccount(it, userId) }
            if (account.isForeignOwner) return null
            val payee = Payee.create(marker.merchant, marker.payee)
            // created is fixed at Long.MAX_VALUE - 1 rather than taken from the marker, and
            // reminderId comes from marker.reminder.id.
            return TimelinePlannedDebtItem(
                id = marker.id,
                date = marker.date,
                debtType = if (marker.type == MoneyObject.Type.DEBT) DebtType.DEBT else DebtType.LOAN,
                account = account,
                sum = if (marker.type == MoneyObject.Type.DEBT) {
                    // For example, a DEBT income of 50 gives +50, and otherwise an outcome of 50
                    // gives -50 in the outcome account's instrument.
                    Amount(marker.income, marker.incomeAccount.instrument.toData())
                } else {
                    Amount(marker.outcome.negate(), marker.outcomeAccount.instrument.toData())
                },
                payee = payee!!,
                comment = marker.comment,
                created = Long.MAX_VALUE - 1,
                isForecast = marker.isForecast,
                reminderId = marker.reminder.id
            )
        }
    }

    override fun getType() = typeCode2

    /**
     * Account and payee changes are applied in that order; the account change type is returned,
     * or the payee one when the account did not change.
     */
    override fun split(changes: Map<KClass<*>, Any>): Pair<ChangeType?, TimelinePlannedDebtItem> {
        var item = this
        var changeType: ChangeType? = null
        if (changes.containsKey(TimelineAccount::class)) {
            val (type, account) = applyAccountChanges(account, changes.getValue(TimelineAccount::class) as Map<*, *>)
            changeType = type
            if (type == ChangeType.DELETE || account.isForeignOwner) {
                // The untouched original is returned here, so no partial account update is handed
                // back with a deletion.
                return Pair(ChangeType.DELETE, this)
            }
            // Only the sum's instrument is replaced, which keeps the amount in step with the new
            // account's currency.
            item = copy(
                account = account,
                sum = sum.copy(instrument = account.instrument)
            )
        }
        if (changes.containsKey(Payee::class)) {
            val (type, payee) = applyPayeeChanges(this.payee, changes.getValue(Payee::class) as Map<*, *>)
            if (payee == null) {
                // Any account update already applied stays on the item returned with the deletion.
                return Pair(ChangeType.DELETE, item)
            }
            item = item.copy(payee = payee)
            if (changeType == null) changeType = type
        }
        return Pair(changeType, item)
    }

    override fun createRow(defaultDate: PlatformDate): TimelineRowValue {
        val rowType = TimelineRowValue.RowType.REMINDER_MARKER
        // The row's created is 0L, not the item's own created value.
        return TimelineRowValue(date = date, type = rowType, created = 0L, uuid = id)
    }

    /**
     * isForecast, reminderId and selected all take part, so a change in any of them alone makes
     * two items unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimelinePlannedDebtItem) return false

        if (id != other.id) return false
        if (date != other.date) return false
        if (created != other.created) return false
        if (debtType != other.debtType) return false
        if (account != other.account) return false
        if (sum != other.sum) return false
        if (payee != other.payee) return false
        if (comment != other.comment) return false
        if (isForecast != other.isForecast) return false
        if (reminderId != other.reminderId) return false
        return selected == other.selected
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + created.hashCode()
        result = 31 * result + debtType.hashCode()
        result = 31 * result + account.hashCode()
        result = 31 * result + sum.hashCode()
        result = 31 * result + payee.hashCode()
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + (if (isForecast) 1 else 0)
        result = 31 * result + (reminderId?.hashCode() ?: 0)
        result = 31 * result + (if (selected) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "TimelinePlannedDebtItem(id=$id, date=$date, created=$created, debtType=$debtType, account=$account, sum=$sum, payee=$payee, comment=$comment, isForecast=$isForecast, reminderId=$reminderId, selected=$selected)"
    }
}
