/*
 * Suspending block that collects the side-effect flow, when one is given, into a collector holding
 * the UI state and the list state.
 */
package ru.dalretra.mobile.presentation.view.category.list

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import unnamed.CategoryListUiState
import unnamed.FlowAdapter
import unnamed.SideEffectCollector

internal class CategoryListScreenCategoryListScreenClosure2x1(
    private val sideEffects: Flow<Any?>?,
    private val state: CategoryListUiState,
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With a null flow the block returns at once and collects nothing.
        if (sideEffects != null) {
            // The numbers choose the variant of the shared flow and collector classes.
            FlowAdapter(sideEffects, 9).collect(SideEffectCollector(2, state, listState))
        }
    }
}
