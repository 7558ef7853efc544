/*
 * Builds a CategoryDetails for the category with the given id, or returns null if none is found,
 * combining the entity's own fields with income and expense flags taken from the fetched
 * restrictions.
 */
package ru.dalretra.mobile.domain.interactor.category

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.CategoryDetails
import unnamed.CategoryRestrictions

/**
 * Возвращает категорию по идентификатору
 */
internal class CategoryDetailsInteractorFetchCategoryClosure2(
    private val interactor: CategoryInteractor,
    private val id: String
) : suspend (CoroutineScope) -> CategoryDetails? {

    override suspend fun invoke(scope: CoroutineScope): CategoryDetails? {
        val entity = interactor.findEntity(AnalyticsUser(interactor.storage), id) ?: return null
        val rootId = entity.id

        // The restrictions lookup gets its own AnalyticsUser over the same storage, with null as
        // the third argument.
        val limits = CategoryRestrictions(
            interactor.repository,
            AnalyticsUser(interactor.storage),
            null
        ).fetchRestrictions()

        val flowIds = limits.incomeIds
        // A null id list means no restriction, so the flag is true; a non-null list gives true
        // only if it holds this id, e.g. incomeIds ["a"] gives false for id "b".
        val isIncome = flowIds?.contains(rootId) ?: true

        val expenseFlowIds = limits.expenseIds
        val isExpense = expenseFlowIds?.contains(rootId) ?: true

        // The colour is converted with toInt(), and the parent id and title are null for a
        // category without a parent.
        return CategoryDetails(
            entity.id,
            entity.title,
            entity.icon,
            entity.color?.toInt(),
            entity.parent?.id,
            entity.parent?.title,
            entity.showOutcome,
            entity.showIncome,
            isIncome,
            isExpense,
            entity.assignedCategories,
            entity.isCanBeDeleted
        )
    }
}
