/*
 * Fills a lazy list with an empty leading item followed by one child budget row per entry in the
 * category state.
 */
package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryState

/**
 * As a function of LazyListScope, an instance can be passed directly as lazy list content.
 */
internal class ChildrenLazyColumnContent(
    private val state: PlanCategoryState,
    private val locale: Locale2,
    private val onNavigationEvent: (Any?) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // An empty first item shifts each row one index down in the list.
        lazyColumn.item { }
        // remember keyed on onNavigationEvent gives each row the same wrapper lambda until the
        // callback instance changes.
        lazyColumn.items(state.rows) { row: PlanSummaryRow ->
            ChildBudgetRow(
                row,
                state.isIncome,
                locale,
                remember(onNavigationEvent) { { event: Any? -> onNavigationEvent(event) } },
                { }
            )
        }
    }
}
