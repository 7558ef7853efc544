/*
 * Loads an insight for the scope and stores it in the view model state, copying the old state.
 */
package ru.dalretra.mobile.presentation.presenter.inbox.insight.topcategories

import unnamed.Scope
import unnamed.TopCategoriesInsight
import unnamed.loadInsight

internal class TopCategoriesInsightViewModelOnCreateClosure(
    private val viewModel: TopCategoriesInsightViewModel,
) : suspend (Scope) -> Unit {
    override suspend fun invoke(scope: Scope) {
        // A different insight type makes this cast throw.
        val insight = loadInsight(scope) as TopCategoriesInsight
        viewModel.updateViewState { it.copy(insight = insight) }
    }
}
