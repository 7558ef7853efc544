/*
 * Forwards PlayServicesCallback events to Firebase Crashlytics: success messages become log lines,
 * errors become recorded exceptions, and the warning id is set as the Crashlytics user id.
 */
package ru.dalretra.android.infrastructure.playservices

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLogger : PlayServicesCallback {
    override fun onSuccess(message: String) {
        crashlytics.log(message)
    }

    override fun onError(exception: Throwable) {
        crashlytics.recordException(exception)
    }

    override fun onWarning(id: String) {
        crashlytics.setUserId(id)
    }

    private val crashlytics: FirebaseCrashlytics
        get() = FirebaseCrashlytics.getInstance()

    companion object {
        val instance = CrashlyticsLogger()
    }
}
