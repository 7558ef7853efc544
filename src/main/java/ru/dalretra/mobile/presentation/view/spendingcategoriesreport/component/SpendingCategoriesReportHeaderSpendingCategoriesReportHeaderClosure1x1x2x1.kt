/*
 * Turns a chart-mode choice from the report header into a presenter action. The bound receiver is
 * the presenter, and each call wraps the chosen mode in a ChartModeAction and hands it to that
 * presenter's execute.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportViewModelState.ChartMode
import unnamed.ChartModeAction

internal class SpendingCategoriesReportHeaderSpendingCategoriesReportHeaderClosure1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    /**
     * A null argument, or one that is not a ChartMode, makes the cast throw before the presenter
     * is reached.
     */
    override fun invoke(mode: Any?): Any? {
        val presenter = receiver as SpendingCategoriesReportPresenter
        presenter.execute(ChartModeAction(13, presenter, mode as ChartMode))
        return Unit
    }
}
