/*
 * Suspending block that collects the side-effect flow, when one is given, into a collector holding
 * the UI state and the snackbar host state.
 */
package ru.dalretra.mobile.presentation.view.category.list

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import unnamed.CategoryListUiState
import unnamed.FlowAdapter
import unnamed.SideEffectCollector

internal class CategoryListScreenCategoryListScreenClosure3x1(
    private val sideEffects: Flow<Any?>?,
    private val state: CategoryListUiState,
    private val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used, and the work runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // With a null flow the block returns at once and collects nothing.
        if (sideEffects != null) {
            // The numbers choose the variant of the shared flow and collector classes.
            FlowAdapter(sideEffects, 10).collect(SideEffectCollector(3, state, snackbarHostState))
        }
    }
}
