/*
 * Forwards a Boolean toggle to the bound report presenter as a direct state update. It goes
 * through updateState instead of dispatch, wrapped in a BooleanAction.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.BasePresenter
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.BooleanAction

internal class SpendingCategoriesModeSelectorChipsSpendingCategoriesReportParametersSelectorClosure4x1(
	arity: Int,
	receiver: Any?,
	owner: Class<*>,
	name: String,
	signature: String,
	flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Boolean) -> Unit {
	override fun invoke(value: Boolean) {
		// The cast throws if the bound receiver is not a SpendingCategoriesReportPresenter.
		val receiver: BasePresenter = this.receiver as SpendingCategoriesReportPresenter
		// The toggled value comes first and constant 15 second, the reverse of the PresenterAction
		// argument order.
		receiver.updateState(BooleanAction(value, 15))
	}
}
