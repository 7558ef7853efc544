/*
 * Holds a list state and a pixel distance, and scrolls that list when invoked.
 */
package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.foundation.gestures.scrollBy

import kotlinx.coroutines.CoroutineScope

import unnamed.ReorderableListState

internal class ReorderableListStateReorderClosure3x1x4x2x1(
    private val state: ReorderableListState,
    private val distance: Float,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Scrolls instantly with no animation; a negative distance scrolls back toward the start
        // of the list.
        state.listState.scrollBy(distance)
    }
}
