/*
 * No-argument callback that casts its bound receiver to MoreScreenHost and opens accounts.
 */
package ru.dalretra.mobile.presentation.view.more

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MoreScreenMoreScreenClosure3x1x1(
    arity: Int,
    receiver: Any?,
    owner: java.lang.Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * Only the host's actions are touched; the presenter is not called here.
     */
    override fun invoke() {
        (this.receiver as MoreScreenHost).actions.openAccounts()
    }
}
