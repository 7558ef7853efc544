/*
 * Zero-argument callback bound to a receiver that opens settings through the host's actions.
 */
package ru.dalretra.mobile.presentation.view.more

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MoreScreenMoreGridViewClosure2x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: java.lang.Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * A receiver that is not a MoreScreenHost throws ClassCastException here.
     */
    override fun invoke() {
        (this.receiver as MoreScreenHost).actions.openSettings()
    }
}
