/*
 * Reports whether the calling thread is the Android main thread, as a no-argument Boolean
 * function.
 */
package ru.dalretra.mobile.domain.remoteconfig

import android.os.Looper
import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ThreadUtils

internal object RemoteConfigManagerImplClosure :
    FunctionReferenceImpl(0, ThreadUtils::class.java, "isMainThread", "isMainThread()Z", 1), () -> Boolean {

    override fun invoke(): Boolean {
        // A thread without a looper gets null here, which never equals the main looper, so the
        // result is false.
        return Looper.myLooper() == Looper.getMainLooper()
    }
}
