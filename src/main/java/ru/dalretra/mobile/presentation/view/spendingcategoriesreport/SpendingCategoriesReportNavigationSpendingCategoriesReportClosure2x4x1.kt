/*
 * Suspend handler for filter events that keeps four shared ChartRadiusState holders in step and
 * drives a child navigation stack. A FilterUpdated event copies its filter, report type,
 * difference mode and transfer flag into the matching states, then opens an OperationsChild built
 * from the event's operations arguments. A ChildClosed event instead navigates to NoChild through
 * a ChildCloseAction.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport

import unnamed.ActionWrapper
import unnamed.ChartRadiusState
import unnamed.ChildCloseAction
import unnamed.ChildClosed
import unnamed.FilterEvent
import unnamed.FilterUpdated
import unnamed.Navigator
import unnamed.NoChild
import unnamed.OperationsChild
import unnamed.ResultCallback

internal class SpendingCategoriesReportNavigationSpendingCategoriesReportClosure2x4x1(
    private val childNavStack: Navigator,
    private val operationsFilter: ChartRadiusState,
    private val operationsReportType: ChartRadiusState,
    private val operationsDifferenceCalculationMode: ChartRadiusState,
    private val operationsIsTransferCategory: ChartRadiusState,
) : suspend (FilterEvent) -> Unit {
    override suspend operator fun invoke(event: FilterEvent) {
        when (event) {
            is FilterUpdated -> {
                // All four states are written before the navigate call, so anything reading them
                // once the operations child opens sees the values from this event.
                operationsFilter.value = event.filter
                operationsReportType.value = event.reportType
                operationsDifferenceCalculationMode.value = event.differenceMode
                operationsIsTransferCategory.value = event.isTransferCategory
                childNavStack.navigation.navigate(
                    ActionWrapper(OperationsChild(event.operationsArgs), 10),
                    ResultCallback(6)
                )
            }

            is ChildClosed -> childNavStack.navigation.navigate(ChildCloseAction(NoChild, 25), ResultCallback(5))
        }
    }
}
