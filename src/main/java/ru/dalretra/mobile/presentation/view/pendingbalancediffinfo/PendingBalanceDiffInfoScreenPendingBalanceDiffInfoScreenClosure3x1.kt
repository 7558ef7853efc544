/*
 * A bound no-argument reference that dispatches a PendingBalanceDiffInfoAction on the receiver
 * view model each time it is called.
 */
package ru.dalretra.mobile.presentation.view.pendingbalancediffinfo

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.pendingbalancediffinfo.PendingBalanceDiffInfoAction
import ru.dalretra.mobile.presentation.presenter.pendingbalancediffinfo.PendingBalanceDiffInfoViewModel

internal class PendingBalanceDiffInfoScreenPendingBalanceDiffInfoScreenClosure3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        val viewModel = receiver as PendingBalanceDiffInfoViewModel
        // The action is built from the same view model that dispatches it, and its second argument
        // is the fixed 0 on every call, so repeated calls produce equal actions.
        viewModel.dispatch(PendingBalanceDiffInfoAction(viewModel, 0))
    }
}
