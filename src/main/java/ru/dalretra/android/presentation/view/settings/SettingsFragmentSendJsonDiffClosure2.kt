/*
 * A shared error handler that swallows any Throwable without logging or rethrowing it.
 */
package ru.dalretra.android.presentation.view.settings

internal object SettingsFragmentSendJsonDiffClosure2 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // ignore error
    }
}
