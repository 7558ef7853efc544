/*
 * Loads all tag entities in one query, groups them by their root ancestor's id, and returns Items:
 * either the sorted roots alone, without the excluded one, or every root followed by its own
 * sorted descendants.
 */
package ru.dalretra.mobile.domain.interactor.category.list

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.Filter
import unnamed.Item
import unnamed.TagEntity

/**
 * Возвращает родительские категории (кроме исключённой) либо все категории,
 * где за каждой родительской следуют её дочерние
 */
internal class CategoryListInteractorFetchCategoriesClosure2(
    private val interactor: CategoryListInteractor,
    private val isParent: Boolean,
    private val excludedCategoryId: String?
) : suspend (CoroutineScope) -> List<Item> {

    override suspend fun invoke(scope: CoroutineScope): List<Item> {
        val user = AnalyticsUser(interactor.storage)
        val rawTags = user.fetch(
            EntityQuery(TagEntity::class, Filter(31, null, null, null, null), emptySet(), emptyList(), 0)
        ).groupBy { tag ->
            // ключ — идентификатор корневой категории, null для самих корневых
            var item: TagEntity? = tag
            // The loop climbs until the current parent has no parent, so the key is the root's id
            // at any depth: for C under B under A, C's key is A's id, and a root gets null.
            while (item?.parent?.parent != null) {
                item = item.parent
            }
            item?.parent?.id
        }
        // Titles sort case-insensitively, and ties are broken case-sensitively, so "apple" and
        // "Apple" always keep the same order.
        val tags = (rawTags[null] ?: emptyList()).sortedWith(
            comparator = { a, b ->
                val stringCompare = a.title.compareTo(b.title, true)
                if (stringCompare == 0) {
                    return@sortedWith a.title.compareTo(b.title)
                }
                stringCompare
            }
        )
        return if (isParent) {
            tags.map { parentTag ->
                if (parentTag.id == excludedCategoryId)
                    null
                else
                    interactor.toItem(parentTag)
            }
                .mapNotNull { it }
        } else {
            tags.flatMap { tag ->
                val tagItem = interactor.toItem(tag)
                // Descendants of every depth follow their root in one flat list, sorted by the
                // same rule; a root without any gets only its own item.
                listOf(tagItem) + (rawTags[tag.id]?.sortedWith { a, b ->
                    val stringCompare = a.title.compareTo(b.title, true)
                    if (stringCompare == 0) {
                        return@sortedWith a.title.compareTo(b.title)
                    }
                    stringCompare
                }
                    ?.map { child ->
                        interactor.toItem(child)
                    }
                    ?: emptyList())
            }
        }
    }
}
