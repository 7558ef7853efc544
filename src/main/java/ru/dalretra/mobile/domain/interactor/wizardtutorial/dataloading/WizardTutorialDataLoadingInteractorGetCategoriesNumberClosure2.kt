/*
 * Counts the tag entities in the model store as the number of categories, through an AnalyticsUser
 * built over the store.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.ModelStore
import unnamed.TagEntity
import ru.dalretra.mobile.domain.model.predicate.TagFilter

internal class WizardTutorialDataLoadingInteractorGetCategoriesNumberClosure2(
    private val repository: ModelStore
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        val analyticsUser = AnalyticsUser(repository)
        // The count uses a new TagFilter, an empty set and an empty list, with 0 as the last
        // argument.
        return analyticsUser.count(
            EntityQuery(TagEntity::class, TagFilter(), emptySet(), emptyList(), 0)
        )
    }
}
