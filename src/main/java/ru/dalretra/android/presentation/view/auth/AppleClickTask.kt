/*
 * Runnable wrapper that lets a Handler post AppleClick's callback later.
 */
package ru.dalretra.android.presentation.view.auth

internal class AppleClickTask(private val onClick: Function0<Unit>) : Runnable {
    override fun run() {
        onClick()
    }
}
