/*
 * A no-argument function object that calls hide(false, false) on the ReferralLinkFragment held as
 * its receiver.
 */
package ru.dalretra.android.presentation.view.referrallink

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ReferralLinkFragment

internal class ReferralLinkFragmentOnCreateViewClosure1x1x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * A receiver of any other type makes the cast throw.
     */
    override fun invoke() {
        (receiver as ReferralLinkFragment).hide(false, false)
    }
}
