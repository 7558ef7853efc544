// Stand-in for the crash reporter (Firebase Crashlytics) where no Firebase app is set up, as under
// Robolectric: it writes what the app reports to the Android log.
package ru.dalretra.android.infrastructure.playservices

import android.util.Log

object LogcatErrorReporter : PlayServicesCallback {
    override fun onSuccess(message: String) {
        Log.i("ErrorReporter", message)
    }

    override fun onError(exception: Throwable) {
        Log.e("ErrorReporter", exception.toString(), exception)
    }

    override fun onWarning(id: String) {
        Log.i("ErrorReporter", "user $id")
    }
}
