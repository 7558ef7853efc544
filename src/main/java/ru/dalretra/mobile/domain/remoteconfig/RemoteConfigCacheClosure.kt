/*
 * Supplies the current time in whole seconds through a no-argument function reference.
 */
package ru.dalretra.mobile.domain.remoteconfig

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.CashbackDate

internal class RemoteConfigCacheClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Long {

    // Current time in seconds
    override fun invoke(): Long {
        // Integer division drops the remainder, so 1999 ms gives 1 second.
        return CashbackDate().timeMillis / 1000L
    }
}
