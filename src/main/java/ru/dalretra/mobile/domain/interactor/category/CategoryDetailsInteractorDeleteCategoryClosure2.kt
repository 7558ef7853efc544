/*
 * Deletes the category with the given id together with the children findChildren returns, removing
 * each from the user object and from the interactor, then saving once.
 */
package ru.dalretra.mobile.domain.interactor.category

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.collectionOf

/**
 * Удаляет категорию
 */
internal class CategoryDetailsInteractorDeleteCategoryClosure2(
    private val interactor: CategoryInteractor,
    private val id: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val user = AnalyticsUser(interactor.storage)
        // An unknown id ends the call without deleting or saving anything.
        val entity = interactor.findEntity(user, id) ?: return
        // сначала дочерние категории, затем сама категория
        val categories = interactor.findChildren(user, entity.id) + collectionOf(entity)
        for (current in categories) {
            user.delete(current)
            interactor.removeCategory(user, false, false, current.id)
        }
        // save runs once, after every delete, and is never reached if a delete or removeCategory
        // call throws.
        user.save()
    }
}
