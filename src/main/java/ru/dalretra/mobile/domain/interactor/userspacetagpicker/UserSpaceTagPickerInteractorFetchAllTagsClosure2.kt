/*
 * Builds the sorted list of tag items for the tag picker; the coroutine scope argument is not
 * used. It queries tag entities through a wrapper over the interactor's model store and indexes
 * them by key. It then walks the key order from ModelQueries.sequence and turns each matching key
 * into an item.
 */
package ru.dalretra.mobile.domain.interactor.userspacetagpicker

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.ListComparator
import unnamed.ModelQueries
import unnamed.TagEntity
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import unnamed.TagIcon
import unnamed.TagItem
import unnamed.TagKey

internal class UserSpaceTagPickerInteractorFetchAllTagsClosure2(
    private val interactor: UserSpaceTagPickerInteractor,
) : suspend (CoroutineScope) -> List<TagItem> {
    override suspend fun invoke(scope: CoroutineScope): List<TagItem> {
        val store = AnalyticsUser(interactor.modelStore)

        val graph = ModelQueries.sequence(store)

        // Indexing by TagKey lets the key sequence be joined to entities in constant time; if two
        // tags share an id, associateBy keeps the last one.
        val tags =
            store.query(
                EntityQuery(
                    TagEntity::class,
                    TagFilter(),
                    emptySet(),
                    emptyList(),
                    0,
                ),
            ).associateBy { tag -> TagKey(tag.id) }

        // Keys without a loaded tag are skipped
        return graph.mapNotNull { key ->
            tags[key]?.let { tag ->
                TagItem(
                    key,
                    tag.displayTitle(tags.values),
                    tag.color?.toInt(),
                    TagIcon(tag.icon, tag.picture, null),
                    false,
                )
            }
        }
            .sortedWith(ListComparator(6))
    }
}
