/*
 * Suspend function object that turns a tag selection result into sorted SelectedTag rows. It loads
 * every tag entity once and indexes them by id. It then picks the selection set from the result
 * and builds one row per selection whose id matches a loaded entity, using that entity's title,
 * colour and icon.
 */
package ru.dalretra.mobile.domain.interactor.userspacetuner

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.Failure
import unnamed.RefreshResult
import unnamed.Result2
import unnamed.SelectedTag
import unnamed.TagComparator
import unnamed.TagEntity
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import unnamed.TagIcon
import unnamed.TagSelection
import unnamed.allTagSelections

internal class UserSpaceTunerInteractorGetSelectedTagsClosure2(
    private val tags: Result2<Set<TagSelection?>>?,
    private val interactor: UserSpaceTunerInteractor,
) : suspend (CoroutineScope) -> List<SelectedTag> {

    override suspend fun invoke(scope: CoroutineScope): List<SelectedTag> {
        val reader = AnalyticsUser(interactor.modelStore)
        // All tag entities are loaded up front, and the map serves both the id lookup and the
        // fullTitle call below.
        val entities = reader.findAll(EntityQuery(TagEntity::class, TagFilter(), emptySet(), emptyList(), 0))
        val entitiesByTagId = entities.associateBy { it.id }

        // Excluded tags are removed from all tags, included ones are intersected with them.
        val selectedTags = when (tags) {
            // A null result and an empty refreshed set both end in an empty list.
            null -> null
            is Failure -> allTagSelections(reader).minus(tags.value)
            is RefreshResult -> {
                if (tags.value.isNotEmpty()) {
                    allTagSelections(reader).intersect(tags.value)
                } else {
                    emptySet()
                }
            }
        } ?: return emptyList()

        val result = mutableListOf<SelectedTag>()
        selectedTags.forEach { tag ->
            if (tag == null) return@forEach
            // Selections with a null id, or with an id missing from the loaded entities, are
            // skipped without error.
            val entity = tag.id?.let { tagId ->
                entitiesByTagId[tagId]
            } ?: return@forEach

            result.add(
                SelectedTag(
                    tag,
                    entity.fullTitle(entitiesByTagId.values),
                    entity.color()?.toInt(),
                    TagIcon(entity.icon(), entity.iconColor(), null),
                    true
                )
            )
        }

        return result.sortedWith(TagComparator(8))
    }
}
