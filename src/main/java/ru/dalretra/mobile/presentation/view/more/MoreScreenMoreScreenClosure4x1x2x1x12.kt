/*
 * No-argument callback that opens the promo through the host's presenter rather than its actions.
 */
package ru.dalretra.mobile.presentation.view.more

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MoreScreenMoreScreenClosure4x1x2x1x12(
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
        (this.receiver as MoreScreenHost).presenter.openPromo()
    }
}
