/*
 * Builds a plan operation template from one Reminder3 found by the marker id, or returns null when
 * nothing matches. The class is itself a suspend function of CoroutineScope. invoke wraps the
 * interactor's repository in an AnalyticsUser, picks an id filter from the model ordinal, and
 * fetches through it. It takes the first result, if any, and copies its fields into a new
 * PlanOperationTemplate. It never calls save.
 */
package ru.dalretra.mobile.domain.interactor.remindermarkeractions

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Reminder3
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import unnamed.CashbackDate
import ru.dalretra.mobile.domain.model.predicate.CompanyFilter
import ru.dalretra.mobile.domain.model.predicate.ConnectionFilter
import unnamed.CountryFilter
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.IdListFilter
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import unnamed.Merchant
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import unnamed.PlanOperationTemplate
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserFilter

internal class ReminderMarkerActionsInteractorCreatePlanOperationTemplateForReminderMarkerClosure2(
    private val interactor: ReminderMarkerActionsInteractor,
    private val reminderMarkerId: String
) : suspend (CoroutineScope) -> PlanOperationTemplate? {

    override suspend fun invoke(scope: CoroutineScope): PlanOperationTemplate? {
        val date = AnalyticsUser(interactor.repository)
        val model = Model.fromClass(Reminder3::class)
        // Filter by id for the model of the queried entity class
        val filter: EntityFilter = when (model.ordinal) {
            // Model.fromClass maps Reminder3 to a single Model constant, so only one branch here
            // ever runs; for example, ordinal 11 would give ReminderMarkerFilter over the
            // one-element list [reminderMarkerId]. Ordinals 2 and 3, and any above 14, reach
            // error() and throw IllegalStateException, so reordering Model constants changes which
            // filter is built.
            0 -> AccountFilter(listOf(reminderMarkerId))
            // This is the only branch that wraps the id in a set rather than a list.
            1 -> IdListFilter(setOf(reminderMarkerId))
            4 -> CompanyFilter(listOf(reminderMarkerId))
            5 -> ConnectionFilter(listOf(reminderMarkerId))
            6 -> CountryFilter(listOf(reminderMarkerId))
            7 -> InstrumentFilter(listOf(reminderMarkerId))
            8 -> MerchantFilter(listOf(reminderMarkerId))
            9 -> BudgetFilter(listOf(reminderMarkerId))
            10 -> ReminderFilter(listOf(reminderMarkerId))
            11 -> ReminderMarkerFilter(listOf(reminderMarkerId))
            12 -> TagFilter(listOf(reminderMarkerId))
            13 -> TransactionFilter(listOf(reminderMarkerId))
            14 -> UserFilter(listOf(reminderMarkerId))
            else -> error("could not create filter for model $model")
        }
        // If the query returns nothing, firstOrNull gives null and the elvis returns null from
        // invoke. A first element of another type fails the cast with ClassCastException instead.
        val queriedEntity = date.fetch(
            EntityQuery(Reminder3::class, filter, emptySet(), emptyList(), 1)
        ).firstOrNull() as Reminder3?
                ?: return null
       // Each call makes a fresh CashbackDate. Type, both account ids, both sums and the comment
       // are copied unchanged. A null tag collection becomes an empty set, and toSet merges
       // repeated ids, so tags a, a, b give {a, b}. The merchant is rebuilt from its id and title,
       // and stays null when the entity has none.
       return PlanOperationTemplate(
           date = CashbackDate(),
           type = queriedEntity.type,
           incomeAccountId = queriedEntity.incomeAccount.id,
           outcomeAccountId = queriedEntity.outcomeAccount.id,
           incomeSum = queriedEntity.income,
           outcomeSum = queriedEntity.outcome,
           tagIds = queriedEntity.tags?.map { tag -> tag.id }?.toSet() ?: emptySet(),
           merchant = queriedEntity.merchant?.let { merchant -> Merchant(id = merchant.id, name = merchant.title) },
           comment = queriedEntity.comment
       )
    }
}
