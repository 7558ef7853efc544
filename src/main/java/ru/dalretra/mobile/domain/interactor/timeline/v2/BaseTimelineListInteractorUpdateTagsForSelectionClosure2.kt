/*
 * Applies a list of tags to the items of a selection, logs an analytics event with the change
 * count, and returns that count. The tag ids are resolved to tag entities through an AnalyticsUser
 * over the interactor's model store. The same user is the source for the update's process call,
 * and it is closed before the event is logged.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.CoroutineScope

import unnamed.AnalyticsUser
import unnamed.ChangeCallback
import unnamed.EntityQuery
import unnamed.ListUpdateAction
import unnamed.Selection
import unnamed.SelectionSource
import unnamed.SelectionUpdate
import unnamed.TagEntity
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import unnamed.TagIdMatcher

internal class BaseTimelineListInteractorUpdateTagsForSelectionClosure2(
    private val interactor: BaseTimelineListInteractor,
    private val tagIds: List<String>,
    private val selection: Selection
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        val analyticsUser = AnalyticsUser(interactor.modelStore)
        val result = try {
            // An empty id list skips the query entirely and sends null tags to the update.
            val tags = if (tagIds.isEmpty()) {
                null
            } else {
                val found = analyticsUser.query(
                    EntityQuery(TagEntity::class, TagFilter(tagIds), emptySet(), emptyList(), 0)
                )
                val matched = kotlin.collections.a.X0(found, TagIdMatcher(tagIds, 0))
                // When no queried tag survives matching against the ids, tags becomes null, the
                // same as for an empty id list.
                if (matched.isEmpty()) null else matched
            }
            interactor.loadSelectionItems()
                .process(
                    SelectionUpdate(
                        selection,
                        SelectionSource(analyticsUser, 0),
                        ChangeCallback(10),
                        ChangeCallback(11),
                        ListUpdateAction(tags, 3)
                    )
                )
        } finally {
            // This runs whether process returns or throws, so the store handle is released before
            // any logging happens.
            analyticsUser.close()
        }
        // The event is logged only when process returns a result, so a null result logs nothing
        // and the method returns 0.
        if (result != null) {
            interactor.analytics.log("tr.action.cat_change", mapOf("count" to result.count))
        }
        return result?.count ?: 0
    }
}
