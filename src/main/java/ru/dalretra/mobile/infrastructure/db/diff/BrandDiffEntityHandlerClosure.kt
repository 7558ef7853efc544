/*
 * Zero-argument function object whose value comes from a freshly constructed CashbackDate on each
 * call, not from the receiver given to the function-reference base.
 */
package ru.dalretra.mobile.infrastructure.db.diff

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.CashbackDate

// Bound function reference returning the date's milliseconds as whole seconds.
internal class BrandDiffEntityHandlerClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Long>
{
    override operator fun invoke(): Long
    {
        // Long division truncates toward zero, so 1999 ms yields 1 and -1999 yields -1.
        return CashbackDate().millis / 1000L
    }
}
