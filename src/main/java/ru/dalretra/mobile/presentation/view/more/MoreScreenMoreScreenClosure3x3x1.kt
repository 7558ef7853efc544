/*
 * No-argument callback that opens accounts through the actions of its bound MoreScreenHost.
 */
package ru.dalretra.mobile.presentation.view.more

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MoreScreenMoreScreenClosure3x3x1(
    arity: Int,
    receiver: Any?,
    owner: java.lang.Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * Any receiver that is not a MoreScreenHost makes this cast throw.
     */
    override fun invoke() {
        (this.receiver as MoreScreenHost).actions.openAccounts()
    }
}
