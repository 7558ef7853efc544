/*
 * Opens the payee picker: the interactor builds a context transaction from the current state, and
 * it is wrapped and passed to the picker destination so the picker works with the transaction
 * being edited.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import unnamed.EditTransactionScreenState
import unnamed.PayeePickerDestination
import unnamed.PayeeWrapper
import unnamed.ScreenOptions

internal class EditTransactionViewModelOnPayeeClickedClosure(
    private val presenter: EditTransactionPresenter
) : suspend (EditTransactionScreenState) -> Unit {

    override suspend fun invoke(state: EditTransactionScreenState) {
        val contextTransaction = presenter.interactor.getContextTransaction(presenter.toTransaction(state))
        val effects = presenter.effects
        val navigator = effects.navigator
        navigator.router.navigate(PayeePickerDestination(PayeeWrapper(contextTransaction), 0), ScreenOptions(22))
    }
}
