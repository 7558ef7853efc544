/*
 * Builds the filter list for a user space target. Item entities matched by an ItemFilter query
 * become filter items and are sorted. The current filter from FilterStore, marked as a section, is
 * placed in front. One store wrapper serves the FilterStore, the query and each FilterItemFactory
 * call.
 */
package ru.dalretra.mobile.domain.interactor.userspacetuner

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.model.entity.UserSpace.Target

import unnamed.AnalyticsUser
import unnamed.ArrayCollection
import unnamed.EntityQuery
import unnamed.FilterItem
import unnamed.FilterItemFactory
import unnamed.FilterNameComparator
import unnamed.FilterStore
import unnamed.ItemEntity
import unnamed.ItemFilter
import unnamed.ListComparator
import unnamed.toItem

internal class UserSpaceFiltersInteractorFetchFiltersClosure2(
    private val interactor: UserSpaceFiltersInteractor,
    private val target: Target,
) : suspend (CoroutineScope) -> List<FilterItem> {
    override suspend fun invoke(scope: CoroutineScope): List<FilterItem> {
        val store = AnalyticsUser(interactor.modelStore)

        val repository = interactor.repository
        val filters = FilterStore(repository, store, target)
        val name = repository.name

        val items = store.query(
            EntityQuery(
                ItemEntity::class,
                ItemFilter(),
                emptySet(),
                emptyList(),
                0,
            ),
        ).mapTo(ArrayCollection(0)) { entity ->
            FilterItemFactory.create(entity.toItem(), store)
        }.sortedWith(ListComparator(4))
            .toMutableList()

        // sortWith is stable, so when the repository has a name, items tied by the name comparator
        // keep their order from the first sort; a null name leaves that first order as is.
        name?.let { items.sortWith(FilterNameComparator(name, 5)) }

        // The current filter always goes first
        items.add(
            0,
            filters.current.copy(isSection = true),
        )

        return items
    }
}
