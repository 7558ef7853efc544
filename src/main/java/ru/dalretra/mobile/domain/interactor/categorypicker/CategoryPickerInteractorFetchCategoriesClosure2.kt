/*
 * Builds, for each filter type requested, a flat list of category items in display order:
 * top-level categories plus one unnamed "no category" entry, each parent followed directly by its
 * sorted children. One fetch loads the tags for both the income and outcome id sets, and each type
 * then picks its own tags from that shared result. Selection state comes from the filter values
 * given for that type.
 */
package ru.dalretra.mobile.domain.interactor.categorypicker

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.UserSpace.CategoryFilterType
import unnamed.ByIndex
import unnamed.CategoryComparator
import unnamed.CategoryId
import unnamed.CategoryIds
import unnamed.CategoryItem
import unnamed.ChildrenOrder
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.FilterValue
import unnamed.IdSets
import unnamed.NoSubcategories
import unnamed.ObjectContext
import unnamed.TagEntity

internal class CategoryPickerInteractorFetchCategoriesClosure2(
    private val interactor: CategoryPickerInteractor,
    private val filter: Map<CategoryFilterType, Set<FilterValue>>
) : suspend (CoroutineScope) -> Map<CategoryFilterType, List<CategoryItem>> {

    override suspend fun invoke(scope: CoroutineScope): Map<CategoryFilterType, List<CategoryItem>> {
        val context = ObjectContext(interactor.repository)
        val incomeIds = CategoryIds.idsFor(context, true)
        val outcomeIds = CategoryIds.idsFor(context, false)
        // Both id sets go into one query so the tags are fetched once and then split per type
        // below.
        val allIds = IdSets.union(incomeIds, outcomeIds).toList()
        val fetchedTags = context.fetch(
            EntityQuery(TagEntity::class, EntityFilter(30, null, allIds, null, null), emptySet(), emptyList(), 0)
        )
        return filter.keys.associateWith { type ->
            val ids = incomeIds.takeIf { type == CategoryFilterType.INCOME } ?: outcomeIds
            // Tags of this type grouped by parent id; a parent outside this type counts as no parent
            val tagChildrenMap = fetchedTags.filter { ids.contains(it.id) }.groupBy { tag ->
                tag.parent?.id?.takeIf { ids.contains(it) }
            }
            // A null set here means no filter for this type, and the items below treat that as
            // selected.
            val filterValues = filter[type]?.toSet()
            // getValue(null) throws if no tag of this type is top-level within the type.
            val parents = ArrayList(
                tagChildrenMap.getValue(null).toMutableList().mapTo(ArrayList<CategoryItem>()) {
                    interactor.buildCategoryItem(it, filterValues, null)
                }.also {
                    val isIncome = type == CategoryFilterType.INCOME
                    val nullCategoryId = CategoryId(null)

                    // Extra entry for items without a category; it is selected when filterValues
                    // is null or holds CategoryId(null), e.g. filter {CategoryId(5)} leaves it
                    // unselected.
                    it += CategoryItem(
                        nullCategoryId,
                        "",
                        NoSubcategories,
                        null,
                        isIncome,
                        !isIncome,
                        filterValues?.contains(nullCategoryId) != false
                    )
                }.sortedWith(
                    CategoryComparator(
                        type,
                        ChildrenOrder(interactor, tagChildrenMap, filterValues, 16)
                    )
                )
            )
            tagChildrenMap.entries.forEach { (parentId, children) ->
                if (parentId != null) {
                    val parentCategoryId = CategoryId(parentId)
                    // indexOfFirst gives -1 when the parent is not yet in the list, so its
                    // children then go to the front (index 0).
                    val index = parents.indexOfFirst { it.id == parentCategoryId }
                    children.map {
                        interactor.buildCategoryItem(it, filterValues, parentId)
                    }.sortedWith(CategoryComparator(type, ByIndex(7))).let { sorted ->
                        parents.addAll(index + 1, sorted)
                    }
                }
            }

            parents
        }
    }
}
