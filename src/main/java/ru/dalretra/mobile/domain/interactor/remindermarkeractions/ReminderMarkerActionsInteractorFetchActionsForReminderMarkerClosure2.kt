/*
 * Lists the actions offered for a reminder marker, or returns an empty list when the id matches no
 * Reminder3. invoke builds an AnalyticsUser directly from the given ModelStore, not through an
 * interactor. It finds the entity with the same ordinal-based id filter as the sibling closures.
 * It then starts from three fixed actions and adds more depending on the entity's processed flag
 * and its reminder's interval. Nothing is saved.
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
import unnamed.CreateOperationAction
import unnamed.EditAction
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.IdListFilter
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import unnamed.ModelStore
import unnamed.ReminderAction
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter
import unnamed.RemoveAction
import unnamed.ShareAction
import unnamed.ShowChainAction
import unnamed.ShowHistoryAction
import unnamed.StopReminderAction
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserFilter

internal class ReminderMarkerActionsInteractorFetchActionsForReminderMarkerClosure2(
    private val repository: ModelStore,
    private val reminderMarkerId: String
) : suspend (CoroutineScope) -> List<ReminderAction> {

    override suspend fun invoke(scope: CoroutineScope): List<ReminderAction> {
        val date = AnalyticsUser(repository)
        val model = Model.fromClass(Reminder3::class)
        // Filter by id for the model of the queried entity class
        val filter: EntityFilter = when (model.ordinal) {
            // Only the branch for Reminder3's ordinal is taken; ordinals 2, 3 and above 14 throw
            // IllegalStateException.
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

        // A missing entity yields an empty list, not the three base actions.
        val queriedEntity = date.fetch(
            EntityQuery(Reminder3::class, filter, emptySet(), emptyList(), 1)
        ).firstOrNull() as Reminder3? ?: return emptyList()
          // The result keeps insertion order: Edit, ShowHistory and CreateOperation first, then
          // the actions added by the branch below.
          return mutableListOf<ReminderAction>(
              EditAction,
              ShowHistoryAction,
              CreateOperationAction
          ).apply {
            when {
                // A processed entity gets StopReminderAction and then RemoveAction, five actions
                // in all, and never ShareAction or ShowChainAction.
                queriedEntity.isProcessed -> {
                   add(StopReminderAction)
                    add(RemoveAction)
                }
                else -> {
                    // An unprocessed entity gets ShareAction carrying its planned date. It also
                    // gets ShowChainAction only if its reminder has an interval; a null interval
                    // leaves four actions.
                    add(ShareAction(queriedEntity.plannedDate))
                    if (queriedEntity.reminder.interval != null) { add(ShowChainAction) }
                }
            }
        }
    }
}
