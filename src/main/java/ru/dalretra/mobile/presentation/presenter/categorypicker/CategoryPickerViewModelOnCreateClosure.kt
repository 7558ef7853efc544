/*
 * Loads picker rows for each filter type and retitles placeholder and typed categories from string
 * resources. It then derives the selected row list, the selected category set for each type and a
 * filled-in filter, and finally publishes the built state. Every later step reads viewModel.rows,
 * so the assignment on the next line must run first.
 */
package ru.dalretra.mobile.presentation.presenter.categorypicker

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.UserSpace.CategoryFilterType
import ru.dalretra.mobile.infrastructure.resources.StringResources
import unnamed.ArrayBackedSet
import unnamed.Category
import unnamed.CategoryWithType
import unnamed.NoCategory
import unnamed.titleResourceKey

internal class CategoryPickerViewModelOnCreateClosure(
    private val viewModel: CategoryPickerViewModel,
    private val filter: Map<CategoryFilterType, Set<Category>?>,
    private val type: CategoryFilterType
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.rows = viewModel.categoryPickerInteractor.load(filter).mapValues {
            val stringResources = viewModel.resourceProvider
            val incomingCategory = it.key == CategoryFilterType.INCOME
            // Placeholder and typed categories get a localized title
            it.value.map { row ->
                val effectiveTitle = when (val category = row.category) {
                    is NoCategory ->
                        if (category.category == null) {
                            (stringResources as StringResources).getString("tag_noCategory")
                        } else {
                            // A NoCategory that wraps a category keeps its own title.
                            null
                        }
                    is CategoryWithType -> {
                        (stringResources as StringResources).getString(
                            category.type.titleResourceKey(incomingCategory)
                        )
                    }
                    else -> null
                }
                // Rows with no computed title are returned unchanged.
                effectiveTitle?.let {
                    row.copy(title = it)
                } ?: row
            }
        }
        // getValue throws if the loaded rows have no entry for the requested type.
        viewModel.selectedRows = viewModel.rows.getValue(type)
        // Each type's set holds the categories of rows flagged selected and replaces any earlier
        // entry for that key.
        viewModel.rows.forEach { entry ->
            viewModel.selectedCategories[entry.key] =
                entry.value.mapNotNullTo(ArrayBackedSet(0)) { if (it.selected) it.category else null }
        }
        viewModel.filter = filter.mapValues {
            val value = it.value
            // A null filter value stands for every loaded row's category of that type, so INCOME
            // mapped to null becomes the set of all income row categories.
            val categories = when {
                value != null -> value.toSet()
                else -> viewModel.rows.getValue(it.key).map { row -> row.category }.toSet()
            }
            categories
        }
        viewModel.state.value = viewModel.buildState()
    }
}
