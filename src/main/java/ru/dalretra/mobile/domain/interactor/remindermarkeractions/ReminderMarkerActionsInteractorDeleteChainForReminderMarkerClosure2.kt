/*
 * Deletes the chain of the reminder that owns a given marker, then saves. invoke looks up the
 * Reminder3 by marker id through a fresh AnalyticsUser, using the same ordinal-based filter as the
 * template closure. It passes that entity's reminder id and the same AnalyticsUser to the chain
 * store, then calls save on that instance. When no entity matches, it returns before deleting or
 * saving.
 */
package ru.dalretra.mobile.domain.interactor.remindermarkeractions

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Reminder3
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import ru.dalretra.mobile.domain.model.predicate.CompanyFilter
import ru.dalretra.mobile.domain.model.predicate.ConnectionFilter
import unnamed.CountryFilter
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.IdListFilter
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserFilter

internal class ReminderMarkerActionsInteractorDeleteChainForReminderMarkerClosure2(
    private val interactor: ReminderMarkerActionsInteractor,
    private val reminderMarkerId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val date = AnalyticsUser(interactor.repository)
        val model = Model.fromClass(Reminder3::class)
        // Filter by id for the model of the queried entity class
        val filter: EntityFilter = when (model.ordinal) {
            // Only the branch for Reminder3's own ordinal runs; ordinals 2, 3 and anything above
            // 14 throw IllegalStateException from error().
            0 -> AccountFilter(listOf(reminderMarkerId))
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
        // A missing entity ends invoke here, so neither deleteChain nor save is reached.
        val marker = date.fetch(
            EntityQuery(Reminder3::class, filter, emptySet(), emptyList(), 1)
        ).firstOrNull() as Reminder3? ?: return

        // The chain is looked up by the parent reminder's id, not by reminderMarkerId. The
        // AnalyticsUser passed in is the same one saved on the next line.
        interactor.chainStore.deleteChain(date, marker.reminder.id)

        // save runs only after deleteChain returns; if deleteChain throws, nothing is saved.
        date.save()
    }
}
