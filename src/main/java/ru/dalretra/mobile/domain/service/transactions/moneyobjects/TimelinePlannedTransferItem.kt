package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import kotlin.reflect.KClass
import amount.Amount
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

/**
 * Timeline entry for a planned transfer between two accounts, each with its own amount and
 * instrument.
 */
data class TimelinePlannedTransferItem(
    override val id: String,
    override val date: PlatformDate,
    val created: Long,
    val incomeAccount: TimelineAccount,
    val outcomeAccount: TimelineAccount,
    val income: Amount,
    val outcome: Amount,
    val comment: String?,
    val isForecast: Boolean = false,
    val reminderId: String? = null,
    val selected: Boolean = false
) : TimelineTransaction(id, date, created) {
    private val rowId = baseRowId

    companion object Factory {
        val baseRowId: Int = TimelineItemType.wrap(10001)

        fun fromMarker(marker: ReminderMarker, userId: String): TimelinePlannedTransferItem? {
            val incomeAccount = TimelineAccount(marker.incomeAccount, userId)
            val outcomeAccount = TimelineAccount(marker.outcomeAccount, userId)
            // Hidden only when both sides are foreign-owned; a transfer touching one of the user's
            // accounts stays visible.
            if (incomeAccount.isForeignOwner() && outcomeAccount.isForeignOwner()) {
                return null
            }
            return TimelinePlannedTransferItem(
                id = marker.id,
                date = marker.date,
                created = Long.MAX_VALUE.dec(),
                incomeAccount = incomeAccount,
                outcomeAccount = outcomeAccount,
                income = Amount(marker.income, marker.incomeAccount.instrument().toModel()),
                outcome = Amount(marker.outcome.value(), marker.outcomeAccount.instrument().toModel()),
                comment = marker.comment,
                isForecast = marker.isForecast(),
                reminderId = marker.reminder.id
            )
        }
    }

    override val type: Int
        get() = rowId

    override fun getTimestamp(): Long {
        return created
    }

    override fun isReviewed(): Boolean {
        return selected
    }

    override fun split(changes: Map<KClass<*>, Any>): Pair<ChangeType?, TimelineTransaction> {
        var updatedState = this
        var type: ChangeType? = null
        if (changes.containsKey(TimelineAccount::class)) {
            // The same account change map is applied to the income side here and to the outcome
            // side below.
            val (changeType, tagModel) = applyAccountChanges(
                incomeAccount,
                changes[TimelineAccount::class] as Map<KClass<*>, Any>
            )
            // A DELETE on either side drops the whole transfer, returning the unmodified item.
            if (changeType == ChangeType.DELETE) {
                return Pair(ChangeType.DELETE, this)
            }
            val (changeType1, tagModel1) = applyAccountChanges(
                outcomeAccount,
                changes[TimelineAccount::class] as Map<KClass<*>, Any>
            )
            type = changeType1
            if (type == ChangeType.DELETE) {
                return Pair(ChangeType.DELETE, this)
            }
            // Mirrors the factory rule: removed only when both updated accounts are foreign-owned.
            if (tagModel.isForeignOwner() && tagModel1.isForeignOwner()) {
                return Pair(ChangeType.DELETE, this)
            }
            // Both sides are rewritten even if only one changed; the unchanged side keeps its
            // returned model.
            if (changeType != null || changeType1 != null) {
                updatedState = updatedState.copy(
                    incomeAccount = tagModel,
                    outcomeAccount = tagModel1,
                    income = income.copy(instrument = tagModel.instrument),
                    outcome = outcome.copy(instrument = tagModel1.instrument)
                )
            }
            // Income side change type takes priority over the outcome side when both are set.
            if (changeType != null) {
                type = changeType
            }
            if (type == null) {
                type = changeType1
            }
        }
        return Pair(type, updatedState)
    }

    override fun createRow(defaultDate: PlatformDate): TimelineRowValue {
        return TimelineRowValue(
            date = date,
            type = TimelineRowValue.RowType.REMINDER_MARKER,
            rowId = 0,
            key = id
        )
    }
}
