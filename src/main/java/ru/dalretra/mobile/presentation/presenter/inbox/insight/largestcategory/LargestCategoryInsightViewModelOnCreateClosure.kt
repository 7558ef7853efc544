/*
 * Suspending callback that loads an insight and writes it into the view model's state.
 */
package ru.dalretra.mobile.presentation.presenter.inbox.insight.largestcategory

import unnamed.LargestCategoryInsight
import unnamed.Scope
import unnamed.loadInsight

internal class LargestCategoryInsightViewModelOnCreateClosure(
    private val viewModel: LargestCategoryInsightViewModel,
) : suspend (Scope) -> Unit {
    override suspend fun invoke(scope: Scope) {
        // The cast throws if the loaded insight is of another type.
        val insight = loadInsight(scope) as LargestCategoryInsight
        viewModel.updateViewState { it.copy(insight = insight) }
    }
}
