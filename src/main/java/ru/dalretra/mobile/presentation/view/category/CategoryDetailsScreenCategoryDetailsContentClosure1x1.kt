/*
 * Collects the screen's side-effect flow inside the calling coroutine. Each emitted item goes
 * through IndexedFlow (8) to an IndexedFlowCollector that holds the state and the snackbar host
 * state given at construction.
 */
package ru.dalretra.mobile.presentation.view.category

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import unnamed.CategoryDetailsSideEffect
import unnamed.CategoryDetailsState
import unnamed.IndexedFlow
import unnamed.IndexedFlowCollector

internal class CategoryDetailsScreenCategoryDetailsContentClosure1x1(
    private val sideEffects: Flow<CategoryDetailsSideEffect>?,
    private val state: CategoryDetailsState,
    private val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With a null flow the block returns at once and collects nothing.
        if (sideEffects != null) {
            // Side effects are filtered by type before they reach the collector.
            IndexedFlow(sideEffects, 8).collect(IndexedFlowCollector(1, state, snackbarHostState))
        }
    }
}
