package ru.dalretra.android.infrastructure.playservices

/**
 * Error reporting: messages, exceptions and the user id go to the crash reporter.
 */
interface PlayServicesCallback {
    fun onSuccess(message: String)

    fun onError(exception: Throwable)

    fun onWarning(id: String)

    fun log(message: String) = onSuccess(message)

    fun logMessage(message: String) = onSuccess(message)

    fun logException(exception: Throwable) = onError(exception)

    fun recordException(exception: Throwable) = onError(exception)

    fun reportError(exception: Throwable) = onError(exception)

    fun setUserId(id: String) = onWarning(id)
}
