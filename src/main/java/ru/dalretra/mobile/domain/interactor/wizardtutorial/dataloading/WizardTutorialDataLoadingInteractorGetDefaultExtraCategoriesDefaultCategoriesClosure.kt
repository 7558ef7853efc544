/*
 * Builds the default extra categories from the tagged transactions dated from the start of the
 * interactor's current period. It queries them through an AnalyticsUser built over the store,
 * counts the transactions per tag, and turns each tag into an ExtraCategory ordered by that count.
 * The period is read from the interactor on each call, so the result follows whatever period the
 * interactor holds at that moment.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.AccountProperty
import ru.dalretra.mobile.domain.model.entity.Transaction2
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import unnamed.EntityQuery
import unnamed.ExtraCategory
import unnamed.ModelStore
import unnamed.PeriodBounds

internal class WizardTutorialDataLoadingInteractorGetDefaultExtraCategoriesDefaultCategoriesClosure(
    private val repository: ModelStore,
    private val interactor: WizardTutorialDataLoadingInteractor
) : suspend (CoroutineScope) -> List<ExtraCategory> {

    override suspend fun invoke(scope: CoroutineScope): List<ExtraCategory> {
        val analyticsUser = AnalyticsUser(repository = repository)

        val now = interactor.period
        // Sorting by count is ascending and stable, so the least-used tag comes first; for
        // example, tag A on three transactions and tag B on one give B, then A.
        val defaultCategories = analyticsUser
            .find(
                EntityQuery(
                    Transaction2::class,
                    CategoryFilter(
                        date = PeriodBounds.of(now).start(),
                        payee = setOf(null),
                        hasTag = true
                    ),
                    setOf(AccountProperty.TAG),
                    emptyList(),
                    0
                )
            )
            .groupingBy { it.tag() }
            .eachCount()
            .entries
            .sortedBy { it.value }
            // transactions without a tag give no category
            .mapNotNull { entry ->
                entry.key?.let { tag ->
                    ExtraCategory(0, tag.color(), tag.id, tag.title(), tag.icon())
                }
            }

        return defaultCategories
    }
}
