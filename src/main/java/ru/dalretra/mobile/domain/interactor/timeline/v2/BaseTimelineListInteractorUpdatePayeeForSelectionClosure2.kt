/*
 * Applies a payee to the items of a selection and returns how many were updated. An AnalyticsUser
 * over the interactor's model store first looks up one Transaction whose filter is built from the
 * payee's name. That user then serves as the source of the SelectionUpdate, which carries the
 * selection, the found item and the payee into the process call on the selection items. The lookup
 * and the update share this one AnalyticsUser, and it is closed only after both have finished.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.model.Model

import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import unnamed.ChangeCallback
import ru.dalretra.mobile.domain.model.predicate.CompanyFilter
import unnamed.CountryFilter
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.EntityUpdateAction
import unnamed.Errors
import unnamed.IdSetFilter
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import unnamed.Merchant
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import unnamed.ModelLookup
import unnamed.PayeeFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter
import unnamed.Selection
import unnamed.SelectionSource
import unnamed.SelectionUpdate
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import unnamed.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserFilter

/**
 * Serves as a suspend function value that takes a CoroutineScope and returns an Int count, though
 * invoke never reads the scope argument.
 */
internal class BaseTimelineListInteractorUpdatePayeeForSelectionClosure2(
    private val interactor: BaseTimelineListInteractor,
    private val payee: Merchant?,
    private val selection: Selection
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        val analyticsUser = AnalyticsUser(interactor.modelStore)
        try {
        // A null payee, or a payee with a null name, skips the query and leaves item null, and the
        // update below still runs with the payee as given.
        val item = payee?.name?.let { name ->
            val model = ModelLookup.modelOf(Transaction::class.java, Model.Companion)
            // The filter type depends on the model that backs the queried entity class
            val filter: EntityFilter = when (model.ordinal) {
                // Every listed branch wraps the single payee name, while any ordinal without a
                // branch, including 2 and 3, reaches Errors.fail with the model in its message.
                0 -> AccountFilter(listOf(name))
                1 -> IdSetFilter(setOf(name))
                4 -> BudgetFilter(listOf(name))
                5 -> CompanyFilter(listOf(name))
                6 -> CountryFilter(listOf(name))
                7 -> InstrumentFilter(listOf(name))
                8 -> MerchantFilter(listOf(name))
                9 -> PayeeFilter(listOf(name))
                10 -> ReminderFilter(listOf(name))
                11 -> ReminderMarkerFilter(listOf(name))
                12 -> TagFilter(listOf(name))
                13 -> TransactionFilter(listOf(name))
                14 -> UserFilter(listOf(name))
                else -> Errors.fail("could not create filter for model $model")
            }
            // firstOrNull gives null when the query finds nothing, so item can be null even when
            // the payee has a name.
            analyticsUser.query(
                EntityQuery(Transaction::class, filter, emptySet(), emptyList(), 1)
            ).firstOrNull()
        }

        // The lookup has already finished at this point, so the resolved item, or null, is fixed
        // before the selection items are processed.
        val result = interactor.loadSelectionItems()
            .process(
                SelectionUpdate(
                    selection,
                    SelectionSource(analyticsUser, 0),
                    ChangeCallback(8),
                    ChangeCallback(9),
                    EntityUpdateAction(22, item, payee)
                )
            )
        // A null result from process is reported as zero updated items.
        return result?.count ?: 0
        } finally {
            // Closed whether processing returns or throws.
            analyticsUser.close()
        }
    }
}
