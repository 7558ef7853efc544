/*
 * Zero-argument callback that commits the date stored in the presenter's pendingDate by handing it
 * to selectCashbackDate. When nothing is pending, the call does nothing.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter

internal class TransferTransactionFormTransferTransactionFormClosure2x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val presenter = receiver as EditTransactionPresenter
        // Applies the pending date once and clears it
        val pendingCashbackDate = presenter.pendingDate
        if (pendingCashbackDate != null) {
            // Clearing first means a repeated invocation finds null and does not select the same
            // date again.
            presenter.pendingDate = null
            presenter.selectCashbackDate(pendingCashbackDate)
        }
    }
}
