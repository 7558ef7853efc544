package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewState

internal class PlanCategoryDetailFragmentDetailsScreenClosure2(
    private val value: PlanCategoryDetailsViewState,
    private val scope: CoroutineScope,
    private val modalBottomSheetState: ModalBottomSheetState,
    private val fragment: PlanCategoryDetailFragment
):Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, it: Int) {
        drawScreen(composer, it)
    }

    fun drawScreen(composer: Composer, `$changed`: Int) {
        // Skip recomposition when the inputs are unchanged
        if ((`$changed` and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1985192307, `$changed`, -1, "ru.dalretra.android.presentation.view.plan.category.PlanCategoryDetailFragment.DetailsScreen.<anonymous> (PlanCategoryDetailFragment.kt:191)")
            }
            // The two trailing numbers are Compose's $changed and $default flags; 2 marks the
            // second parameter as defaulted, so the null passed before it is ignored.
            PlanCategoryDetailScreen(
                value,
                null,
                { scope.launch { modalBottomSheetState.r() } },
                { event ->
                    when (event) {
                        is PlanCategoryDetailEvent.OnBackClick -> fragment.activity
                            ?.onBackPressed()
                        is PlanCategoryDetailEvent.OnEditClick -> fragment.viewModel.onEditClick()
                        is PlanCategoryDetailEvent.OnAddPlanClick -> fragment.viewModel.onAddPlanClick()
                        is PlanCategoryDetailEvent.OnPlanOperationClick -> fragment.viewModel.onPlanOperationClick(event.operation)
                        is PlanCategoryDetailEvent.OnFactOperationClick -> fragment.openTransactionOf(
                            event.operation.id
                        )
                        is PlanCategoryDetailEvent.OnAddFactOperationClick -> fragment.viewModel.onAddFactOperationClick()
                        is PlanCategoryDetailEvent.OnHelpClick -> fragment.showPlanHelpOf(event.id)
                        is PlanCategoryDetailEvent.OnSettingsClick -> fragment.openPlanOverviewOf()
                        is PlanCategoryDetailEvent.OnCloseClick -> {
                            // Closing here opens the children sheet, which makes the
                            // LaunchedEffect in onCreateView reload through childrenViewModel.
                            fragment.updateSheetOpen(true)
                        }
                    }
                },
                composer,
                8,
                2
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
