/*
 * Loads widget preferences from the dashboard interactor and turns each one into a list item with
 * its type, a localized title and its enabled flag. It keeps that list on the view model and emits
 * the first order-settings state with the save action hidden. The back-pressed callback later
 * saves whatever viewModel.widgets holds at that time.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.dashboard.preferences.DashboardWidget
import unnamed.DashboardWidgetItem
import unnamed.DashboardWidgetOrderSettingsState

internal class DashboardWidgetOrderSettingsViewModelOnCreateClosure(
    private val viewModel: DashboardWidgetOrderSettingsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The mapping below keeps the order the interactor returns, and that becomes the starting
        // on-screen order.
        val preferences = viewModel.dashboardInteractor.getWidgetPreferences()
        val resources = viewModel.resources
        // Each widget gets its localized title
        viewModel.widgets = ArrayList(preferences.map {
            DashboardWidgetItem(
                it.type,
                when (it.type) {
                    // Each lookup passes an empty argument array, so titles are fetched without
                    // format arguments.
                    DashboardWidget.Type.REQUIRED_OUTCOME -> resources.getString("required_outcome_widget_title", *emptyArray<Any>())
                    DashboardWidget.Type.CALENDAR -> resources.getString("calendar_widget_title", *emptyArray<Any>())
                    DashboardWidget.Type.PIECHART -> resources.getString("piechart_widget_title", *emptyArray<Any>())
                    DashboardWidget.Type.SAVINGS -> resources.getString("savingsDashboardWidget_title", *emptyArray<Any>())
                    DashboardWidget.Type.REPORT_LINK -> resources.getString("reportLinks_widget_title", *emptyArray<Any>())
                    DashboardWidget.Type.FREE_AMOUNT -> resources.getString("free_money_widget_title", *emptyArray<Any>())
                    DashboardWidget.Type.PERIOD_COMPARISON -> resources.getString("periodComparisonDashboardWidget_title", *emptyArray<Any>())
                    DashboardWidget.Type.PREDICTION -> resources.getString("prediction_widget_title_default", *emptyArray<Any>())
                    DashboardWidget.Type.PROPORTION -> resources.getString("incomeOutcomeProportionWidget_title", *emptyArray<Any>())
                    DashboardWidget.Type.ASSISTANT -> resources.getString("assistant_widget_title", *emptyArray<Any>())
                    DashboardWidget.Type.EXPENSES_TREND -> resources.getString("expensesTrendWidget_title", *emptyArray<Any>())
                    DashboardWidget.Type.PLAN -> resources.getString("planWidget_title", *emptyArray<Any>())
                },
                it.enabled
            )
        })
        // items is the same list object as viewModel.widgets, not a copy.
        viewModel.state.emit(
            DashboardWidgetOrderSettingsState(
                title = viewModel.resources.getString("dashboardWidgetOrderSettings_title", *emptyArray<Any>()),
                description = viewModel.resources.getString("dashboardSettings_explanation"),
                items = viewModel.widgets,
                isSaveVisible = false
            )
        )
    }
}
