/*
 * Looks up at most one tag by the given id in the interactor's store and wraps it in a TagResult,
 * as a suspend block taking a coroutine scope; a miss yields null.
 */
package ru.dalretra.mobile.domain.interactor.brand

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.TagEntity
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import unnamed.TagResult

internal class FillBrandInteractorFetchTagClosure2(
    private val interactor: FillBrandInteractor,
    private val id: String,
) : suspend (CoroutineScope) -> TagResult? {

    override suspend fun invoke(scope: CoroutineScope): TagResult? {
        val user = AnalyticsUser(interactor.store)
        val filter = TagFilter(30, null, listOf(id), null, null)
        // Only the first result is used: an empty result gives null, while a first element of
        // another type makes the cast throw.
        val tag = user.query(EntityQuery(TagEntity::class, filter, emptySet(), emptyList(), 0)).firstOrNull() as TagEntity?
        return tag?.let { TagResult(it, false) }
    }
}
