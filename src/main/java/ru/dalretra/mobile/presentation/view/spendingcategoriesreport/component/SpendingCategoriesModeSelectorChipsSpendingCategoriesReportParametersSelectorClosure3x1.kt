/*
 * Turns a tapped ModeItem into a presenter action. The bound presenter receives a PresenterAction
 * built from constant 9 and the item through its dispatch method.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.BasePresenter
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.ModeItem
import unnamed.PresenterAction

internal class SpendingCategoriesModeSelectorChipsSpendingCategoriesReportParametersSelectorClosure3x1(
	arity: Int,
	receiver: Any?,
	owner: Class<*>,
	name: String,
	signature: String,
	flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (ModeItem) -> Unit {
	override fun invoke(item: ModeItem) {
		// The cast throws unless the reference was bound to a SpendingCategoriesReportPresenter.
		val receiver: BasePresenter = this.receiver as SpendingCategoriesReportPresenter
		// Unlike the grouping and budget adapters, the item is passed before the presenter.
		receiver.dispatch(PresenterAction(9, item, receiver))
	}
}
