/*
 * Hands the outcome of a dynamic-link lookup Task back to the suspended caller: the link as a
 * string on success, null otherwise. If reading the result throws RuntimeExecutionException, it
 * logs Play Services availability and the task state through the configured callback, records the
 * exception, and still resumes with null so the caller does not stay suspended.
 */
package ru.dalretra.android.infrastructure.playservices

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import ru.dalretra.android.DalreTra

internal class ResultListener(private val continuation: Continuation<String?>) : OnCompleteListener<PendingDynamicLinkData> {
    override fun onComplete(result: Task<PendingDynamicLinkData>) {
        try {
            continuation.resume((if (result.isSuccessful) result.result else null)?.link?.toString())
        } catch (e: RuntimeExecutionException) {
            val callback = PlayServicesModule.playServicesCallback
            callback.onSuccess("PlayServices are ${if (DalreTra.isPlayServicesAvailable()) "" else "not "} available")
            callback.onSuccess("PendingDynamicLinkData: completed=${result.isComplete}, successful=${result.isSuccessful}, exception=${result.exception}")
            callback.onError(e)
            continuation.resume(null)
        }
    }
}
