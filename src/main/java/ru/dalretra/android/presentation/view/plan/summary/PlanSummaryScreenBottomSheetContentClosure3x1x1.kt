package ru.dalretra.android.presentation.view.plan.summary

/**
 * Dismisses the bottom sheet and sends the back click event.
 */
internal class PlanSummaryScreenBottomSheetContentClosure3x1x1(
    private val dismiss: () -> Unit,
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = dismissAndNavigate()
    fun dismissAndNavigate() {
        // The sheet is dismissed before the event is sent, so any screen the event opens is not
        // covered by the sheet.
        dismiss()
        onNavigationEvent(PlanSummaryEvent.OnBackClick)
    }
}
