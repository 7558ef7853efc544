/*
 * A no-argument bound reference. When invoked, it builds a SpendingCategoriesReportCallback around
 * the bound presenter and dispatches it on that same presenter.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportCallback
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter

internal class SpendingCategoriesModeSelectorChipsSpendingCategoriesReportParametersSelectorClosure5x1(
	arity: Int,
	receiver: Any?,
	owner: Class<*>,
	name: String,
	signature: String,
	flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
	override fun invoke() {
		// The cast throws if the reference is bound to any other type.
		val receiver = this.receiver as SpendingCategoriesReportPresenter
		// The presenter appears twice: once as the dispatch target and once inside the callback it
		// receives.
		receiver.dispatch(SpendingCategoriesReportCallback(receiver))
	}
}
