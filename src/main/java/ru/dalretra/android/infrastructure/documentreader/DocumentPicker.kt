/*
 * Suspends a coroutine until the user picks documents through a DocumentPickerDialogFragment and
 * returns the chosen URIs. The activity is held only through the weak delegate. If it has been
 * released, awaitUris fails with ActivityNotFoundException; otherwise the shown fragment's
 * callback resumes the continuation.
 */
package ru.dalretra.android.infrastructure.documentreader

import android.content.ActivityNotFoundException
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import delegates.weak as weakReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class DocumentPicker(
    private val mimeTypes: List<String>,
    private val allowMultiple: Boolean,
    activity: FragmentActivity
) {
    private val weakActivity by weakReference(activity)

    suspend fun awaitUris(): Array<Uri> = suspendCoroutine { continuation ->
        val activity = weakActivity
        when (activity) {
            null -> continuation.resumeWithException(ActivityNotFoundException())
            else -> DocumentPickerDialogFragment
                .newInstance(activity, mimeTypes, allowMultiple)
                .setResultCallback(object : DocumentUrisCallback {
                    // Resumes with whatever array the fragment delivers, which is empty when
                    // nothing was picked.
                    override fun onUrisSelected(uris: Array<Uri>) {
                        continuation.resume(uris)
                    }
                })
        }
    }
}
