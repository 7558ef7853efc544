/*
 * Switches the user's instrument to the one with a given id. The code looks up the model for
 * Instrument2 and builds the id filter that matches that model's ordinal. It then lists matching
 * instruments and, if one exists, sets it on the account context, saves, and refreshes the inbox
 * view model. An ordinal without a branch fails through Errors.fail instead of querying. When
 * nothing matches, no save or refresh happens.
 */
package ru.dalretra.mobile.domain.interactor.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AccountGroupFilter
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.Errors
import unnamed.IdListFilter
import unnamed.Instrument2
import unnamed.Model10Filter
import unnamed.Model12Filter
import unnamed.Model14Filter
import unnamed.Model4Filter
import unnamed.Model5Filter
import unnamed.Model6Filter
import unnamed.Model7Filter
import unnamed.Model8Filter
import unnamed.ModelLookup

internal class SettingsInteractorSetInstrumentClosure2(
    private val settingsInteractor: SettingsInteractor,
    private val instrumentId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The same wrapper both reads the instrument and updates and saves the account context.
        val context = AnalyticsUser(settingsInteractor.context)
        val id = instrumentId
        val model = ModelLookup.find(Instrument2::class.java, Model.Companion)
        // Each model has its own filter type for selecting entities by id
        val filter: EntityFilter = when (model.ordinal) {
            0 -> AccountFilter(listOf(id), null, null, null, null, 62)
            // Ordinal 1 filters by a plain id set. Ordinals 2 and 3 have no branch and reach the
            // failure case.
            1 -> IdListFilter(setOf(id))
            4 -> Model4Filter(listOf(id), null, null, 62)
            5 -> Model5Filter(listOf(id), null, 6)
            6 -> Model6Filter(listOf(id), null, 14)
            7 -> Model7Filter(62, null, listOf(id), null, null)
            8 -> Model8Filter(listOf(id), null, 62)
            9 -> BudgetFilter(listOf(id), null, 30)
            10 -> Model10Filter(4194302, null, listOf(id), null)
            11 -> AccountGroupFilter(
                listOf(id), null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, 134217726
            )

            12 -> Model12Filter(30, null, listOf(id), null, null)
            13 -> CategoryFilter(
                listOf(id), null, null, null, null, null,
                null, null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null,
                null, 2147483646
            )

            14 -> Model14Filter(6, null, listOf(id), null)
            else -> Errors.fail(ModelLookup.message("could not create filter for model ", model))
        }
        // The result is cast to a list of nullable items, so firstOrNull below handles both an
        // empty list and a null first entry.
        val requestOne = context.list(EntityQuery(Instrument2::class, filter, emptySet(), emptyList(), 1)) as List<Instrument2?>
        // If no instrument matches the id, the user's current instrument stays as it was.
        requestOne.firstOrNull()?.let { item ->
            context.accountContext().setInstrument(item)
            context.save()
            // The refresh runs only after save returns, so the inbox reloads once the new
            // instrument has been stored.
            settingsInteractor.inboxViewModel.refresh()
        }
    }
}
