/*
 * Draws the plan category detail screen from the given view state and sends its callbacks back to
 * the fragment. The add button opens the modal bottom sheet. Each navigation event leads to a view
 * model call, an extension called with the fragment in scope, an activity back press, or a change
 * to the fragment's sheetOpen flag.
 */
package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewState

internal class PlanCategoryDetailFragmentDetailsScreenClosure2(
    private val value: PlanCategoryDetailsViewState,
    private val scope: CoroutineScope,
    private val modalBottomSheetState: ModalBottomSheetState,
    private val fragment: PlanCategoryDetailFragment
) {
    @Composable
    fun drawScreen() {
            // ModalBottomSheetState.show() is a suspend function, so the add button's click
            // handler launches it in the given scope instead of calling it directly.
            PlanCategoryDetailScreen(
                value,
                onAddButtonClick = { scope.launch { modalBottomSheetState.show() } },
                onNavigationEvent = { event ->
                    when (event) {
                        is PlanCategoryDetailEvent.OnBackClick -> fragment.activity
                            ?.onBackPressed()
                        is PlanCategoryDetailEvent.OnEditClick -> fragment.viewModel.viewBudget()
                        is PlanCategoryDetailEvent.OnAddPlanClick -> fragment.viewModel.onAddOperationClicked()
                        is PlanCategoryDetailEvent.OnPlanOperationClick -> fragment.viewModel.onOperationClicked(event.operation)
                        is PlanCategoryDetailEvent.OnFactOperationClick -> with(fragment) {
                            // The with block puts the fragment in scope, so its openTransaction
                            // extension can be called on the operation id. OnHelpClick below does
                            // the same for openPlanHelp.
                            event.operation.id.openTransaction()
                        }
                        is PlanCategoryDetailEvent.OnAddFactOperationClick -> fragment.viewModel.onExpandPlanSectionClicked()
                        is PlanCategoryDetailEvent.OnHelpClick -> with(fragment) { event.id.openPlanHelp() }
                        is PlanCategoryDetailEvent.OnSettingsClick -> fragment.openPlanOverview()
                        is PlanCategoryDetailEvent.OnCloseClick -> {
                            // Only the fragment flag changes here. The content composable reacts
                            // to sheetOpen by showing the children screen and loading its data.
                            fragment.sheetOpen = true
                        }
                    }
                },
            )
    }
}
