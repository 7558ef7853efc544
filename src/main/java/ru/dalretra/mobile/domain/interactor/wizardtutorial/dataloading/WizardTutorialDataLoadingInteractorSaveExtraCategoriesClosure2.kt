/*
 * Creates tags for selected categories that have none yet, and attaches each new tag to the
 * untagged transactions of its category. Existing tags are read, new TagEntity objects are
 * created, and transactions are edited, all through one AnalyticsUser wrapper. Nothing is
 * persisted until the final save. That save runs only when at least one tag was created, and it is
 * followed by a change notification to the interactor's listener.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Transaction2
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import unnamed.CategoryKey
import unnamed.DataChangeListener
import unnamed.EntityFilters
import unnamed.EntityQuery
import unnamed.IdQuery
import unnamed.ModelLookup
import unnamed.ModelStore
import unnamed.TagEntity
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import unnamed.UuidFactory

internal class WizardTutorialDataLoadingInteractorSaveExtraCategoriesClosure2(
    private val repository: ModelStore,
    private val categories: Map<CategoryKey, Boolean>,
    private val interactor: WizardTutorialDataLoadingInteractor,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewRepository = AnalyticsUser(repository)
        // Existing tags are looked up by the ids of every key in the map, selected or not. Two
        // TagFilter instances are joined with EntityFilters.combine, and the result is used only
        // for the duplicate check below.
        val existingCategories = viewRepository.fetch(
            EntityQuery(
                entityKClass = TagEntity::class,
                filter = EntityFilters.combine(
                    TagFilter(30, null, categories.keys.map { it.id }, null, null),
                    TagFilter(15, null, null, null, categories.keys.map { it.id }),
                ),
                emptySet(),
                emptyList(),
                0,
            ),
        )
        val itemsToSave = categories.mapNotNull { (key, isSelected) ->
            if (isSelected) {
                // A selected category is skipped when any existing tag carries its id as
                // categoryId or as parent. For example, with {A=true, B=false, C=true} and one tag
                // whose parent is C, only A yields a new tag.
                if (existingCategories.find { it.categoryId == key.id || it.parent == key.id } == null) {
                    viewRepository.create(
                        IdQuery(
                            UuidFactory.create().toString(),
                            ModelLookup.forClass(TagEntity::class.java, Model.DEFAULT),
                        ),
                    ).also {
                        // The new tag copies the user, title and icon from the key. Its categoryId
                        // links it back to the category, so that transactions can be matched to it
                        // below.
                        it.changed = key.user
                        it.title = key.title
                        it.icon = key.icon

                        it.categoryId = key.id
                    }
                } else {
                    null
                }
            } else {
                null
            }
        }
        if (itemsToSave.isNotEmpty()) {
            val categoryMap = itemsToSave.associateBy { it.categoryId }
            // Only transactions without tags whose category matches one of the new tags
            val filter = CategoryFilter(
                tags = setOf(null),
                excludeDeleted = true,
                categoryIds = categoryMap.keys,
            )
            viewRepository.fetch(
                EntityQuery(
                    entityKClass = Transaction2::class,
                    filter = filter,
                    emptySet(),
                    emptyList(),
                    0,
                ),
            ).forEach {
                val category = categoryMap[it.categoryId]
                if (category != null) {
                    // The new tag replaces the transaction's whole tag list; the change stays
                    // unsaved until the save call below.
                    it.tags = listOf(category)
                }
            }
        }
        if (itemsToSave.isNotEmpty()) {
            viewRepository.save()
            (interactor.context.listener as DataChangeListener).onDataChanged()
        }
    }
}
