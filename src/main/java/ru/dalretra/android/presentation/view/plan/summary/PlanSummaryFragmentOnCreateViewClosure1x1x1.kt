/*
 * Builds the fragment's screen: one remembered scroll state is shared by the scroll-to-start step
 * and the rendered screen, which redraws from each collected view state.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

internal class PlanSummaryFragmentOnCreateViewClosure1x1x1(
    private val fragment: PlanSummaryFragment,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val screenScrollState = rememberScrollState()
        fragment.ScrollToStartIfNeeded(screenScrollState)
        // Nothing is drawn until the first state replaces the null initial value.
        fragment.viewModel.state.collectAsState(initial = null).apply {
            value?.let { viewState ->
                fragment._isMenuOpen = viewState.content is PlanSummaryViewState.Content.DayDetails
                fragment.Screen(
                    viewState,
                    screenScrollState
                )
            }
        }
    }
}
