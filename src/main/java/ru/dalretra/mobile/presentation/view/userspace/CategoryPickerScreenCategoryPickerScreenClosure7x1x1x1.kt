/*
 * Handles a filter type being chosen: it records the type on the presenter, filters that type's
 * rows by the current search query, and republishes the view state with the type items re-flagged
 * and one section holding the filtered rows.
 */
package ru.dalretra.mobile.presentation.view.userspace

import ru.dalretra.mobile.domain.model.entity.UserSpace.CategoryFilterType
import ru.dalretra.mobile.presentation.presenter.categorypicker.CategoryPickerPresenter
import unnamed.CategoryFilterTypeItem
import unnamed.CategoryPickerListener
import unnamed.CategoryPickerPresenterAdapter
import unnamed.CategorySection

internal class CategoryPickerScreenCategoryPickerScreenClosure7x1x1x1(
    private val receiver: CategoryPickerListener,
) : (CategoryFilterType) -> Unit {

    override fun invoke(type: CategoryFilterType) {
        val adapter = receiver as CategoryPickerPresenterAdapter
        val presenter = adapter.presenter
        presenter.selectedFilterType = type
        // getValue throws if rows has no entry for this type, so every selectable type needs one.
        val rows = presenter.rows.getValue(type)
        presenter.displayedRows = CategoryPickerPresenter.filterRows(presenter.searchQuery, rows)
        val viewState = presenter.viewState
        val value = viewState.delegate.value
        // With no current value the state becomes null rather than a copy.
        viewState.value = if (value != null) {
            // mark only the chosen filter type as selected
            val filterTypes = value.filterTypes.map { item ->
                CategoryFilterTypeItem(item.type, item.title, item.count, item.type == type)
            }
            value.copy(
                filterTypes = filterTypes,
                sections = listOf(CategorySection(presenter.displayedRows)),
            )
        } else {
            null
        }
    }
}
