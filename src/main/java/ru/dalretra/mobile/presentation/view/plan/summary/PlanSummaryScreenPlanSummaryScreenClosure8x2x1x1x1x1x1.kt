/*
 * Switches the presenter's header mode, flips the income flag of every non-null cell when the
 * switch enters or leaves expenses mode, clears the cell cache, emits a rebuilt state and logs a
 * tap event.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

internal class PlanSummaryScreenPlanSummaryScreenClosure8x2x1x1x1x1x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    methodName: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, methodName, signature, flags),
    Function1<PlanSummaryViewState.HeaderMode, Unit> {
    override fun invoke(mode: PlanSummaryViewState.HeaderMode) {
        val receiver = this.receiver as PlanSummaryPresenter
        // Choosing the current mode again does nothing: no cells change, no state is emitted and
        // no event is logged.
        if (mode == receiver.headerMode) return
        // This is read before headerMode is overwritten; read afterwards, it would reflect the new
        // mode.
        val wasExpensesMode = receiver.headerMode == PlanSummaryViewState.HeaderMode.EXPENSES
        receiver.headerMode = mode
        val isExpensesMode = mode == PlanSummaryViewState.HeaderMode.EXPENSES
        // Пересчитывает признак ячеек под новый режим и сбрасывает кэш
        for (i in receiver.cells.indices) {
            // XOR flips isIncome when entering or leaving expenses mode and keeps it otherwise;
            // null cells stay null.
            receiver.cells[i] = receiver.cells[i]?.copy(isIncome = receiver.cells[i]!!.isIncome xor (isExpensesMode != wasExpensesMode))
            // When cells is empty, the loop body never runs and the cache is not cleared.
            receiver.cellCache.clear()
        }
        // The state is built after every cell has been updated, so it reflects the new mode.
        receiver.stateFlow.tryEmit(receiver.buildState())
        // The event is logged only after a real mode change.
        receiver.analytics.logEvent("plans_inout_switcher.tap", null)
    }
}
