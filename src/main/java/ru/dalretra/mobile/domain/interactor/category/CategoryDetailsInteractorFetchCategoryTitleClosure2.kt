/*
 * Returns the title of the category with the given id, or null when findEntity finds no entity for
 * that id.
 */
package ru.dalretra.mobile.domain.interactor.category

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser

/**
 * Возвращает заголовок категории
 */
internal class CategoryDetailsInteractorFetchCategoryTitleClosure2(
    private val interactor: CategoryInteractor,
    private val id: String
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        return interactor.findEntity(AnalyticsUser(interactor.storage), id)?.title
    }
}
