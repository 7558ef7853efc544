/*
 * Holds the shared fields of dated timeline entries and helpers that merge change sets into a
 * subclass's tags or account. A change set maps a ChangeType to an inner map keyed by entity id.
 * The helpers mutate the given objects in place and report whether anything changed. The
 * with-methods return altered copies by checking the concrete subtype.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.data.model.Instrument
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemModel
import ru.dalretra.mobile.platform.PlatformDate as Date2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

abstract class TimelineDateItem(
        open val id: String,
        open val date: Date2,
        open val timestamp: Long,
        open val amount: Amount<Instrument.Data>? = null,
        open val sum: Decimal? = null,
        open val unseen: Boolean = false
) : TimelineItemModel(), TimelineItem {
    /**
     * Deletions run before updates, so a tag that is both deleted and updated is removed and never
     * updated. The result is UPDATE if anything was removed or changed, including a set with only
     * deletions, and null otherwise. A null tags list always yields null. Values under UPDATE must
     * be TimelineTag or the cast throws.
     */
    protected fun applyTagChanges(tags: MutableList<TimelineTag>?, tagChanges: Map<ChangeType, Map<String, *>>): ChangeType? {
        var result = false
        if (tagChanges.contains(ChangeType.DELETE)) {
            val deletedTags = tagChanges.getValue(ChangeType.DELETE)
            // Deleted tags are removed from the list in place
            result = tags?.removeAll { deletedTags.keys.contains(it.id) } ?: false
        }
        if (tagChanges.contains(ChangeType.UPDATE)) {
            val updatedTags = tagChanges.getValue(ChangeType.UPDATE)
            tags?.forEach { tag ->
                if (updatedTags.keys.contains(tag.id)) {
                    val updated = updatedTags.getValue(tag.id) as TimelineTag
                    // Every tag, not only the first, takes every field from the update.
                    if (tag != updated) {
                        result = true
                        tag.name = updated.name
                        tag.color = updated.color
                        tag.categoryId = updated.categoryId
                        tag.sortOrder = updated.sortOrder
                    }
                }
            }
        }
        return if (result) ChangeType.UPDATE else null
    }

    /**
     * DELETE wins when the id appears in both sets, and a DELETE set lacking the id falls through
     * to the UPDATE check. Only name and instrumentId are compared and copied onto oldValue. For
     * example, a renamed account returns UPDATE, while identical values return null.
     */
    protected fun applyAccountChanges(oldValue: TimelineAccount, accountChanges: Map<ChangeType, Map<String, *>>): ChangeType? {
        return when {
            accountChanges.contains(ChangeType.DELETE) && accountChanges.getValue(ChangeType.DELETE).keys.contains(oldValue.id) -> {
                ChangeType.DELETE
            }
            accountChanges.contains(ChangeType.UPDATE) -> {
                val updatedAccounts = accountChanges.getValue(ChangeType.UPDATE)
                if (updatedAccounts.keys.contains(oldValue.id)) {
                    val updated = updatedAccounts.getValue(oldValue.id) as TimelineAccount
                    if (oldValue.name != updated.name || oldValue.instrumentId != updated.instrumentId) {
                        oldValue.name = updated.name
                        oldValue.instrumentId = updated.instrumentId
                        ChangeType.UPDATE
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Only reminders, transactions and transfers get a copy with the new amount. Any other subtype
     * comes back as the same instance, unchanged.
     */
    fun withAmount(amount: Amount<Instrument.Data>): TimelineDateItem {
        return when (this) {
            is TimelineReminder -> {
                this.copy(amount = amount)
            }
            is TimelineTransaction -> {
                this.copy(amount = amount)
            }
            is TimelineTransfer -> {
                this.copy(amount = amount)
            }
            else -> this
        }
    }

    /**
     * Any subtype not listed is returned as is, so callers must use the returned value.
     */
    fun withUnseen(unseen: Boolean): TimelineDateItem {
        return when (this) {
            is TimelineBudget -> {
                this.copy(unseen = unseen)
            }
            is TimelineReminder -> {
                this.copy(unseen = unseen)
            }
            is TimelineTransaction -> {
                this.copy(unseen = unseen)
            }
            is TimelineTransfer -> {
                this.copy(unseen = unseen)
            }
            is TimelineDebt -> {
                this.copy(unseen = unseen)
            }
            is TimelineLoan -> {
                this.copy(unseen = unseen)
            }
            else -> this
        }
    }
}
