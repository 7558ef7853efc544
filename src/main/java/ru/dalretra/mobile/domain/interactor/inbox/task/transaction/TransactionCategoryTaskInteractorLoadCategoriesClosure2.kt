/*
 * Loads tag entities for a list of category ids through an AnalyticsUser built on the interactor's
 * model store.
 */
package ru.dalretra.mobile.domain.interactor.inbox.task.transaction

import kotlinx.coroutines.CoroutineScope

import unnamed.AnalyticsUser
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.TagEntity

internal class TransactionCategoryTaskInteractorLoadCategoriesClosure2(
    private val categoryIds: List<String>,
    private val interactor: TransactionCategoryTaskInteractor
) : suspend (CoroutineScope) -> List<TagEntity> {

    override suspend fun invoke(scope: CoroutineScope): List<TagEntity> {
        // An empty id list returns at once, without building a query.
        if (categoryIds.isEmpty()) return emptyList()

        val analyticsUser = AnalyticsUser(interactor.modelStore)
        val filter = EntityFilter(30, null, categoryIds, null, null)
        val tags = analyticsUser.query(EntityQuery(TagEntity::class, filter, emptySet(), emptyList(), 0))

        // Categories follow the order of the requested ids; ids without a tag are skipped.
        return categoryIds.mapNotNull { categoryId ->
            tags.firstOrNull { it.id == categoryId }
        }
    }
}
