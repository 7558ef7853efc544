/*
 * Wraps a call to TimelineSourceHolder.get() as a no-argument function reference, passing the
 * reflection metadata given to the constructor straight to FunctionReferenceImpl.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TimelineSourceHolder

internal class TimelineSearchModuleProvideFilteredTimelineListInteractorClosure(arity: Int, receiver: Any?, owner: Class<*>, name: String?, signature: String?, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    override fun invoke(): Any? {
        return TimelineSourceHolder.get()
    }
}
