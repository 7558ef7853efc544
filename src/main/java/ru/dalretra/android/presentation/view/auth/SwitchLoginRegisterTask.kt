/*
 * Runnable wrapper that lets a Handler post the login/register switch callback.
 */
package ru.dalretra.android.presentation.view.auth

internal class SwitchLoginRegisterTask(private val onClick: Function0<Unit>) : Runnable {
    override fun run() {
        onClick()
    }
}
