/*
 * Runs as a coroutine block that passes the state's initial category to the listener's
 * onInitialCategory callback.
 */
package ru.dalretra.mobile.presentation.view.category

import kotlinx.coroutines.CoroutineScope
import unnamed.CategoryDetailsListener
import unnamed.CategoryDetailsListenerHolder
import unnamed.CategoryDetailsState

internal class CategoryDetailsScreenCategoryDetailsScreenClosure2x1(
    private val state: CategoryDetailsState?,
    private val listener: CategoryDetailsListenerHolder,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing is reported if either the state or its initialCategory is null. The listener
        // cast happens only after both checks pass.
        if (state != null) {
            val category = state.initialCategory
            if (category != null) {
                val detailsListener = listener as CategoryDetailsListener
                detailsListener.onInitialCategory.invoke(category)
            }
        }
    }
}
