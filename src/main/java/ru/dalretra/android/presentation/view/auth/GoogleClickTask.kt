/*
 * Runnable wrapper that lets a Handler post GoogleClick's callback later.
 */
package ru.dalretra.android.presentation.view.auth

internal class GoogleClickTask(private val onClick: Function0<Unit>) : Runnable {
    override fun run() {
        onClick()
    }
}
