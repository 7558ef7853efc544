/*
 * Takes the view state, coroutine scope, bottom sheet state and fragment, and fills the bottom
 * sheet's column with an AddMenu. The menu gets the state's planCanBeFinished flag, two helper
 * objects and two actions on the fragment's view model.
 */
package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewState

internal class PlanCategoryDetailFragmentDetailsScreenClosure(
    private val value: PlanCategoryDetailsViewState,
    private val scope: CoroutineScope,
    private val modalBottomSheetState: ModalBottomSheetState,
    private val fragment: PlanCategoryDetailFragment
) {
    @Composable
    fun drawSheetContent(
        `$this$ZenBottomSheetLayout`: ColumnScope,
    ) {
            with(`$this$ZenBottomSheetLayout`) {
                // Arguments are positional, so their order must match AddMenu's parameters. The
                // first helper gets the scope and sheet state, the second gets the fragment, and
                // the two trailing lambdas call the fragment's view model directly.
                AddMenu(
                    value.planCanBeFinished,
                    PlanCategoryDetailFragmentDetailsScreenClosure1x1(scope, modalBottomSheetState),
                    PlanCategoryDetailFragmentDetailsScreenClosure1x2(fragment),
                    { fragment.viewModel.onBudgetClicked() },
                    { fragment.viewModel.editBudget() },
                )
            }
    }
}
