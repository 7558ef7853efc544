/*
 * Wraps a scope and a sheet state as a function that hides the sheet.
 */
package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlanCategoryDetailFragmentDetailsScreenClosure1x1(private val scope: CoroutineScope, private val state: ModalBottomSheetState) : () -> Unit {
    override fun invoke() {
        hideSheetAnimated()
    }

    private fun hideSheetAnimated() {
        // hide() suspends while animating, so it runs in a launched coroutine and invoke returns
        // at once.
        scope.launch { state.hide() }
    }
}
