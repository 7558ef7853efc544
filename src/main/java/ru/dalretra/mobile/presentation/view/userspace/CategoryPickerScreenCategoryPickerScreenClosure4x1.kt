/*
 * Suspending callback that submits the selected filters of the captured view state through the
 * listener's onSubmit.
 */
package ru.dalretra.mobile.presentation.view.userspace

import kotlinx.coroutines.CoroutineScope
import unnamed.CategoryPickerListener
import unnamed.CategoryPickerPresenterAdapter
import unnamed.CategoryPickerViewState

internal class CategoryPickerScreenCategoryPickerScreenClosure4x1(
    private val state: CategoryPickerViewState?,
    private val listener: CategoryPickerListener,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // A null state or null selectedFilters ends the call with nothing submitted; the listener
        // must be a CategoryPickerPresenterAdapter or the cast fails.
        val filters = state?.selectedFilters ?: return
        val adapter = listener as CategoryPickerPresenterAdapter
        adapter.onSubmit.invoke(filters)
    }
}
