/*
 * Turns a budget-method choice into a presenter action. Each call on this bound reference wraps
 * the ReportNodeVO.BudgetMethod in a PresenterAction with constant 11 and dispatches it on the
 * bound presenter.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.domain.interactor.report.ReportNodeVO
import ru.dalretra.mobile.presentation.presenter.BasePresenter
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.PresenterAction

internal class SpendingCategoriesModeSelectorChipsSpendingCategoriesReportParametersSelectorClosure2x1(
	arity: Int,
	receiver: Any?,
	owner: Class<*>,
	name: String,
	signature: String,
	flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (ReportNodeVO.BudgetMethod) -> Unit {
	override fun invoke(method: ReportNodeVO.BudgetMethod) {
		// The receiver must be a SpendingCategoriesReportPresenter, or this cast throws.
		val receiver: BasePresenter = this.receiver as SpendingCategoriesReportPresenter
		// The presenter comes before the chosen method here, the same order as the grouping
		// adapter.
		receiver.dispatch(PresenterAction(11, receiver, method))
	}
}
