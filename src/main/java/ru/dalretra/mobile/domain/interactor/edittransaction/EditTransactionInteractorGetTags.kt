/*
 * Loads tags for the given ids with a single TagFilter fetch, indexes the results by id, and
 * converts each one with toTag.
 */
package ru.dalretra.mobile.domain.interactor.edittransaction

import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.Tag
import unnamed.TagEntity
import ru.dalretra.mobile.domain.model.predicate.TagFilter

internal suspend fun EditTransactionInteractor.getTags(ids: List<String>): List<Tag> {
    val context = AnalyticsUser(repository)
    val tagEntityMap = context.fetch(
        EntityQuery(
            TagEntity::class, TagFilter(
                ids
            ), emptySet(), emptyList(), 0
        )
    ).associateBy { it.id }
    // Output follows the order of ids. Ids with no stored tag are dropped, and a repeated id
    // yields its tag twice.
    return ids.mapNotNull { tagEntityMap[it]?.let { tag -> toTag(tag, true) } }
}
