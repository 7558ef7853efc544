/*
 * One-argument callback that passes a Boolean straight to the presenter's setShowHints on the
 * bound host.
 */
package ru.dalretra.mobile.presentation.view.more

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MoreScreenMoreScreenClosure5x1(
    arity: Int,
    receiver: Any?,
    owner: java.lang.Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<kotlin.Boolean, Unit> {
    /**
     * Both true and false are forwarded unchanged, with no filtering here.
     */
    override fun invoke(p0: kotlin.Boolean) {
        (this.receiver as MoreScreenHost).presenter.setShowHints(p0)
    }
}
