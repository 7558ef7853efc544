/*
 * Wraps the back-click callback as a Runnable so an Android Handler can post it.
 */
package ru.dalretra.android.presentation.view.auth

internal class LogInScreenBackClickRunnable(
    private val onBackClick: () -> Unit
) : java.lang.Runnable {
    override fun run() {
        onBackClick()
    }
}
