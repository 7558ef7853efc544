/*
 * Confirms the picker selection: when at least one filter type has a selected category, it
 * publishes the selection, extended with filter categories that have no row in the picker, as
 * selectedFilters; otherwise it publishes an empty-selection message. With no current view state
 * it does nothing.
 */
package ru.dalretra.mobile.presentation.view.userspace

import ru.dalretra.mobile.domain.model.entity.UserSpace.CategoryFilterType
import ru.dalretra.mobile.infrastructure.resources.AppResources
import unnamed.CategoryKey
import unnamed.CategoryPickerListener
import unnamed.CategoryPickerPresenterAdapter

internal class CategoryPickerScreenCategoryPickerScreenClosure7x2x1x1(
    private val receiver: CategoryPickerListener,
) : () -> Unit {

    override fun invoke() {
        val presenter = (receiver as CategoryPickerPresenterAdapter).presenter
        val viewState = presenter.viewState
        val selected = presenter.selectedCategories
        val value = presenter.viewStateFlow.value ?: return
        if (selected.any { it.value.isNotEmpty() }) {
            val map = HashMap<CategoryFilterType, MutableSet<CategoryKey>>()
            for ((key, categories) in selected) {
                map[key] = categories
            }
            // keep the filter's categories that have no row in the picker
            for ((key, categories) in presenter.filter) {
                // Every key of filter must also be in rows and in selectedCategories, or getValue
                // throws. Example: filter holds type A with {x, y} and A's rows contain only x, so
                // y is added to A's set.
                val rows = presenter.rows.getValue(key)
                val missing = categories.filter { category -> rows.none { it.category == category } }
                map.getValue(key).addAll(missing)
            }
            viewState.value = value.copy(selectedFilters = map)
            return
        }
        viewState.value = value.copy(
            message = (presenter.resources as AppResources)
                .getString("categoryPicker_messageEmptySelectCategories"),
        )
    }
}
