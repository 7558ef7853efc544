/*
 * Gives callers a clock that reads the current time in whole seconds, wrapped as a function
 * reference.
 */
package ru.dalretra.mobile.domain.remoteconfig

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.CashbackDate

internal class RemoteConfigManagerImplClosure2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Long {

    // Current time in seconds
    override fun invoke(): Long {
        // Truncating division means 2500 ms becomes 2 seconds.
        return CashbackDate().timeMillis / 1000L
    }
}
