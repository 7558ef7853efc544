/*
 * Deletes whatever entity an id names by trying it first as a Transaction2, then as a Reminder3,
 * then as a Reminder2. The first kind that returns a result wins, so the later lookups run only
 * when the earlier ones find nothing. A found transaction has its balances updated and is marked
 * DELETED rather than removed. Reminders are handed to reminderDeleter with the same context. One
 * save at the end writes the change, and it is skipped when nothing matches.
 */
package ru.dalretra.mobile.domain.interactor.edittransaction

import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.AccountProperty
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Reminder2
import ru.dalretra.mobile.domain.model.entity.Reminder3
import ru.dalretra.mobile.domain.model.entity.Transaction2

import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AccountGroupFilter
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import unnamed.CounterpartyFilter
import unnamed.CurrencyFilter
import unnamed.EntityQuery
import unnamed.IdListFilter
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import unnamed.StarFilter
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import unnamed.WebsiteUrlFilter
import unnamed.modelOf
import unnamed.parseId

internal suspend fun EditTransactionInteractor.delete(id: String) {
    // This one context serves all three fetches, is passed to reminderDeleter, and is the one
    // saved at the end.
    val context = AnalyticsUser(repository)
    // The id filter is picked by the model of the entity class being looked up
    val model: Model = modelOf(Transaction2::class)
    // The filter is chosen by the model's ordinal. Ordinal 1 turns the id into an IdListFilter
    // through parseId, and ordinals 0 and 4 to 14 wrap the id in a one-element list. Ordinals 2, 3
    // and anything above 14 throw IllegalStateException through error(), which aborts the delete
    // before any change is made.
    var m: AccountProperty? = context.fetch(
        EntityQuery(
            Transaction2::class, when (model.ordinal) {
                0 -> AccountFilter(listOf(id))
                1 -> IdListFilter(parseId(id))
                4 -> CounterpartyFilter(listOf(id))
                5 -> CurrencyFilter(listOf(id))
                6 -> WebsiteUrlFilter(listOf(id))
                7 -> TransactionFilter(listOf(id))
                8 -> StarFilter(listOf(id))
                9 -> BudgetFilter(listOf(id))
                10 -> ReminderFilter(listOf(id))
                11 -> AccountGroupFilter(listOf(id))
                12 -> TagFilter(listOf(id))
                13 -> CategoryFilter(listOf(id))
                14 -> MerchantFilter(listOf(id))
                else -> error("could not create filter for model $model")
            }, emptySet(), emptyList(), 1
        )
    ).firstOrNull()
    // The id is tried as a Reminder3 only when no transaction matched, using the same
    // ordinal-to-filter mapping.
    if (m == null) {
        val model1: Model = modelOf(Reminder3::class)
        m = context.fetch(
            EntityQuery(
                Reminder3::class, when (model1.ordinal) {
                    0 -> AccountFilter(listOf(id))
                    1 -> IdListFilter(parseId(id))
                    4 -> CounterpartyFilter(listOf(id))
                    5 -> CurrencyFilter(listOf(id))
                    6 -> WebsiteUrlFilter(listOf(id))
                    7 -> TransactionFilter(listOf(id))
                    8 -> StarFilter(listOf(id))
                    9 -> BudgetFilter(listOf(id))
                    10 -> ReminderFilter(listOf(id))
                    11 -> AccountGroupFilter(listOf(id))
                    12 -> TagFilter(listOf(id))
                    13 -> CategoryFilter(listOf(id))
                    14 -> MerchantFilter(listOf(id))
                    else -> error("could not create filter for model $model1")
                }, emptySet(), emptyList(), 1
            )
        ).firstOrNull()
        // This is the last fallback. If no Reminder2 matches either, m stays null.
        if (m == null) {
            val model2: Model = modelOf(Reminder2::class)
            m = context.fetch(
                EntityQuery(
                    Reminder2::class, when (model2.ordinal) {
                        0 -> AccountFilter(listOf(id))
                        1 -> IdListFilter(parseId(id))
                        4 -> CounterpartyFilter(listOf(id))
                        5 -> CurrencyFilter(listOf(id))
                        6 -> WebsiteUrlFilter(listOf(id))
                        7 -> TransactionFilter(
                            listOf(id)
                        )
                        8 -> StarFilter(listOf(id))
                        9 -> BudgetFilter(listOf(id))
                        10 -> ReminderFilter(listOf(id))
                        11 -> AccountGroupFilter(listOf(id))
                        12 -> TagFilter(listOf(id))
                        13 -> CategoryFilter(listOf(id))
                        14 -> MerchantFilter(listOf(id))
                        else -> error("could not create filter for model $model2")
                    }, emptySet(), emptyList(), 1
                )
            ).firstOrNull()
        }
    }
    when (m) {
        is Transaction2 -> {
            // Balances are updated while the transaction still has its earlier state, before it is
            // flipped to DELETED.
            updateBalances(m, true)
            m.state = MoneyOperation.State.DELETED
        }
        is Reminder3 -> reminderDeleter.deleteReminder(context, id)
        is Reminder2 -> reminderDeleter.deleteReminderMarker(context, id)
        // When none of the three kinds matched, the function returns without calling save, so
        // nothing is written.
        null -> return
    }
    context.save()
}
