/*
 * No-argument callback that opens premium through the bound host's actions.
 */
package ru.dalretra.mobile.presentation.view.more

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MoreScreenMoreScreenClosure4x1x2x1x4(
    arity: Int,
    receiver: Any?,
    owner: java.lang.Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * The receiver must be a MoreScreenHost, or the cast throws on invocation.
     */
    override fun invoke() {
        (this.receiver as MoreScreenHost).actions.openPremium()
    }
}
