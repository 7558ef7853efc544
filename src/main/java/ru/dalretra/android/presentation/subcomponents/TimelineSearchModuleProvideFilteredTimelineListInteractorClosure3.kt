/*
 * Exposes the CashbackDate constructor as a zero-arity function reference, with one shared
 * instance kept in the companion object.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.jvm.internal.AdaptedFunctionReference
import ru.dalretra.mobile.platform.PlatformDate as CashbackDate

internal class TimelineSearchModuleProvideFilteredTimelineListInteractorClosure3(signature: String?, arity: Int, targetClass: Class<*>) :
    AdaptedFunctionReference(arity, targetClass, "<init>", signature, 0), () -> Any? {
    override fun invoke(): Any? {
        // Builds a new CashbackDate on every call; nothing is cached between calls.
        return CashbackDate()
    }

    companion object {
        @JvmField
        val constructorReference = TimelineSearchModuleProvideFilteredTimelineListInteractorClosure3("<init>(Ljava/util/Date;)V", 0, CashbackDate::class.java)
    }
}
