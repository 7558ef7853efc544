/*
 * Forwards a click straight to remindClick, with no delay and without touching any visibility
 * state.
 */
package ru.dalretra.android.presentation.view.auth

import kotlin.jvm.internal.Lambda

internal class SignInScreenSignInScreenClosure9x1x2x1x4x2x1(private val remindClick: Function0<Unit>) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        invokeRemindClick()
    }

    fun invokeRemindClick() {
        remindClick()
    }
}
