/*
 * Turns the choice of a balance correction type into a dispatched action on the view model. The
 * view model is the receiver bound at construction, and each call wraps the chosen type together
 * with that view model.
 */
package ru.dalretra.mobile.presentation.view.pendingbalancediffinfo

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.presentation.presenter.pendingbalancediffinfo.PendingBalanceDiffInfoViewModel
import ru.dalretra.mobile.presentation.presenter.pendingbalancediffinfo.SelectBalanceCorrectionTypeAction

internal class PendingBalanceDiffInfoScreenPendingBalanceDiffInfoScreenClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Account.BalanceCorrectionType) -> Unit {
    override fun invoke(type: Account.BalanceCorrectionType) {
        // The receiver must be a PendingBalanceDiffInfoViewModel; a null or differently typed
        // receiver fails this cast before anything is dispatched.
        val viewModel = receiver as PendingBalanceDiffInfoViewModel
        viewModel.dispatch(SelectBalanceCorrectionTypeAction(viewModel, type))
    }
}
