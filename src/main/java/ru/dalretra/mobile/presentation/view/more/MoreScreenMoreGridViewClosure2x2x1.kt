/*
 * Opens the profile through the host's actions when called as a no-argument function.
 */
package ru.dalretra.mobile.presentation.view.more

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MoreScreenMoreGridViewClosure2x2x1(
    arity: Int,
    receiver: Any?,
    owner: java.lang.Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * A null or non-host receiver fails the cast with an exception.
     */
    override fun invoke() {
        (this.receiver as MoreScreenHost).actions.openProfile()
    }
}
