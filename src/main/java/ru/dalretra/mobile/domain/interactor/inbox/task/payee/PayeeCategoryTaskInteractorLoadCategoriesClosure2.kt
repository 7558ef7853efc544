/*
 * Suspend function object that loads the Category entities for the captured ids from the
 * interactor's store through a DataAccessor query, with an empty field set, no sort entries and 0
 * as the last request argument.
 */
package ru.dalretra.mobile.domain.interactor.inbox.task.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.Category
import unnamed.DataAccessor
import unnamed.EntityFilter
import ru.dalretra.mobile.domain.model.FetchRequest

internal class PayeeCategoryTaskInteractorLoadCategoriesClosure2(
    private val categoryIds: List<String>,
    private val interactor: PayeeCategoryTaskInteractor,
) : suspend (CoroutineScope) -> List<Category> {

    override suspend fun invoke(scope: CoroutineScope): List<Category> {
        // An empty id list returns at once without building a query.
        if (categoryIds.isEmpty()) {
            return emptyList()
        }
        val accessor = DataAccessor(interactor.store)
        return accessor.query(
            FetchRequest(
                Category::class,
                EntityFilter(30, null, categoryIds, null, null),
                emptySet(),
                emptyList(),
                0,
            ),
        )
    }
}
