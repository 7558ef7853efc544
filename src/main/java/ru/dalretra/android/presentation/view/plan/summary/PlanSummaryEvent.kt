/*
 * Defines the closed set of user actions the plan summary screen can emit. Object cases carry no
 * data, while data classes carry the item, day, mode or flag the action refers to. Because the
 * interface is sealed, a `when` expression over it must cover every case, so a new case has to be
 * handled wherever such a `when` is used.
 */
package ru.dalretra.android.presentation.view.plan.summary

import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

sealed interface PlanSummaryEvent {
    object OnBackClick : PlanSummaryEvent
    object OnCloseClick : PlanSummaryEvent
    object OnAddPlanClick : PlanSummaryEvent
    /**
     * The header is nullable, so this event can also be sent with no particular section header
     * attached.
     */
    data class OnAddToSectionClick(val header: PlanSummaryViewState.SectionHeader?) : PlanSummaryEvent
    object OnAddFactClick : PlanSummaryEvent
    object OnSearchClick : PlanSummaryEvent
    object OnSettingsClick : PlanSummaryEvent
    /**
     * Carries both the period and the tapped row, so the handler receives the two together.
     */
    data class OnCategoryRowClick(val period: Period, val row: PlanSummaryRow) : PlanSummaryEvent
    object OnRetryClick : PlanSummaryEvent
    object OnRefreshSwiped : PlanSummaryEvent
    object OnFilterClick : PlanSummaryEvent
    object OnExportClick : PlanSummaryEvent

    object OnCalendarClick : PlanSummaryEvent

    /** Тап по дню. */
    data class OnDaySelected(val day: PlatformDate) : PlanSummaryEvent

    object OnNextPeriodClick : PlanSummaryEvent
    data class OnFactOperationClick(val operation: FactOperationVO) : PlanSummaryEvent

    data class OnModeSwitch(val mode: PlanSummaryViewState.HeaderMode) : PlanSummaryEvent

    object OnPreviousPeriodClick : PlanSummaryEvent
    object OnHelpClick : PlanSummaryEvent
    /**
     * The flag holds the new switch position: true when exclusion is turned on.
     */
    data class OnOpeningBalanceSwitched(val exclude: Boolean) : PlanSummaryEvent
    data class OnPlanOperationClick(val operation: PlannedOperationVO) : PlanSummaryEvent

    /** Тап по числу «Остаток». */
    data class OnPlanResidueClick(val isIncome: Boolean) : PlanSummaryEvent

    object OnShareClick : PlanSummaryEvent
    object OnDismissClick : PlanSummaryEvent
    /**
     * Carries the target state for the given header rather than a toggle, so handling the same
     * event twice gives the same result.
     */
    data class OnSwitchHeaderExpanded(val header: PlanSummaryViewState.SectionHeader, val expanded: Boolean) : PlanSummaryEvent

    /** Тап по строке «Итого». */
    data class OnTotalClick(val isIncome: Boolean) : PlanSummaryEvent

    /**
     * As with the residue and total taps, isIncome tells which side the tapped value belongs to:
     * true for income.
     */
    data class OnUnplannedClick(val isIncome: Boolean) : PlanSummaryEvent
}
