/*
 * Runnable wrapper that lets a Handler post LoginClick's callback later.
 */
package ru.dalretra.android.presentation.view.auth

internal class LoginClickTask(private val onClick: Function0<Unit>) : Runnable {
    override fun run() {
        onClick()
    }
}
