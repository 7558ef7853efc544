/*
 * A bound no-argument reference that forwards each call to onClose on the receiver view model; a
 * receiver of another type makes the cast throw first.
 */
package ru.dalretra.mobile.presentation.view.pendingbalancediffinfo

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.pendingbalancediffinfo.PendingBalanceDiffInfoViewModel

internal class PendingBalanceDiffInfoScreenPendingBalanceDiffInfoScreenClosure2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as PendingBalanceDiffInfoViewModel).onClose()
    }
}
