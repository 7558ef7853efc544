/*
 * Animates a tab row's scroll state to a precomputed offset when invoked.
 */
package ru.dalretra.mobile.presentation.ui.components

import kotlinx.coroutines.CoroutineScope

import unnamed.ScrollableSwitchTabData

internal class ScrollableSwitchTabDataOnLaidOutClosure1x1(
    private val tabData: ScrollableSwitchTabData,
    private val calculatedOffset: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The offset is an absolute position, not a delta, so running this again lands on the same
        // place.
        tabData.scrollState.animateScrollTo(calculatedOffset, tabData.animationSpec)
    }
}
