/*
 * Resolves a reminder marker id to the id of its reminder, as a suspend function. Invoke wraps the
 * interactor's database in an AnalyticsUser, picks an id filter by the ordinal of the model looked
 * up for ReminderMarker, queries ReminderMarker entities with it and reads the reminder of the
 * first result. An empty result gives null, and an unmapped model ordinal throws before any query
 * runs.
 */
package ru.dalretra.mobile.domain.interactor.remindermarkeractions

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import ru.dalretra.mobile.domain.model.predicate.CompanyFilter
import ru.dalretra.mobile.domain.model.predicate.ConnectionFilter
import unnamed.CountryFilter
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.IdListFilter
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import unnamed.ModelLookup
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import ru.dalretra.mobile.domain.model.predicate.UserFilter

internal class ReminderMarkerActionsInteractorFetchReminderIdForReminderMarkerClosure2(
    private val interactor: ReminderMarkerActionsInteractor,
    private val reminderMarkerId: String
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        val userSpace = AnalyticsUser(interactor.database)
        val id = reminderMarkerId
        // The when below keys on model.ordinal, so reordering Model's constants changes which
        // filter is built; for the constant at ordinal 11 it is ReminderMarkerFilter(listOf(id)).
        val model = ModelLookup.modelOf(ReminderMarker::class.java, Model.Companion)
        // Each model has its own filter type selecting entities by id
        val filter: EntityFilter = when (model.ordinal) {
            0 -> AccountFilter(listOf(id))
            // Ordinal 1 is the only branch that wraps the id in a set rather than a list.
            1 -> IdListFilter(setOf(id))
            4 -> CompanyFilter(listOf(id))
            5 -> ConnectionFilter(listOf(id))
            6 -> CountryFilter(listOf(id))
            7 -> InstrumentFilter(listOf(id))
            8 -> MerchantFilter(listOf(id))
            9 -> BudgetFilter(listOf(id))
            10 -> ReminderFilter(listOf(id))
            11 -> ReminderMarkerFilter(listOf(id))
            12 -> TagFilter(listOf(id))
            13 -> CategoryFilter(listOf(id))
            14 -> UserFilter(listOf(id))
            else -> throw IllegalArgumentException("could not create filter for model $model")
        }
        // The first result is cast to ReminderMarker?, so an empty result returns null here, while
        // a non-null element of another type throws ClassCastException.
        val marker = userSpace.fetch(
            EntityQuery(ReminderMarker::class, filter, emptySet(), emptyList(), 1)
        ).firstOrNull() as ReminderMarker? ?: return null
        return marker.reminder.id
    }
}
