/*
 * Builds ExtraCategory entries from categories fetched earlier and adds each one's transaction
 * count. The interactor works out the counts in one call for every category id before the list is
 * mapped into results.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.AvailableCategory
import unnamed.ExtraCategory
import unnamed.ModelStore

internal class WizardTutorialDataLoadingInteractorFetchExtraCategoriesClosure2(
    private val repository: ModelStore,
    private val interactor: WizardTutorialDataLoadingInteractor,
    private val availableCategoriesById: Map<String, AvailableCategory>,
    private val availableCategories: List<AvailableCategory>
) : suspend (CoroutineScope) -> List<ExtraCategory> {

    override suspend fun invoke(scope: CoroutineScope): List<ExtraCategory> {
        val analyticsUser = AnalyticsUser(repository)
        // One call covers every key of the id map and returns a count per id; the boolean flag is
        // passed through to the interactor unchanged.
        val transactionsCountById = interactor.countTransactionsForCategoriesId(
            availableCategoriesById.keys,
            analyticsUser,
            true
        )

        // The output keeps the order and length of availableCategories; an id with no entry in the
        // counts gets 0, so a category with no transactions has numberOfTransactions = 0.
        return availableCategories.map { availableCategory ->
            ExtraCategory(
                numberOfTransactions = transactionsCountById[availableCategory.id] ?: 0,
                avatar = availableCategory.avatar,
                id = availableCategory.id,
                image = availableCategory.image,
                title = availableCategory.title
            )
        }
    }
}
