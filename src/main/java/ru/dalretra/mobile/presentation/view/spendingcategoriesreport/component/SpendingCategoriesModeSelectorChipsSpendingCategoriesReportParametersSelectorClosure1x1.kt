/*
 * Turns a grouping choice into a presenter action. The function reference is bound to a report
 * presenter, and each call wraps the chosen ReportFilter.GroupBy in a PresenterAction and hands it
 * to that presenter's dispatch.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.presentation.presenter.BasePresenter
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.PresenterAction

internal class SpendingCategoriesModeSelectorChipsSpendingCategoriesReportParametersSelectorClosure1x1(
	arity: Int,
	receiver: Any?,
	owner: Class<*>,
	name: String,
	signature: String,
	flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (ReportFilter.GroupBy) -> Unit {
	override fun invoke(by: ReportFilter.GroupBy) {
		// The cast throws ClassCastException if the bound receiver is anything other than a
		// SpendingCategoriesReportPresenter.
		val receiver: BasePresenter = this.receiver as SpendingCategoriesReportPresenter
		// Arguments go in the order constant 10, presenter, choice. The sibling adapters use other
		// constants and orders.
		receiver.dispatch(PresenterAction(10, receiver, by))
	}
}
