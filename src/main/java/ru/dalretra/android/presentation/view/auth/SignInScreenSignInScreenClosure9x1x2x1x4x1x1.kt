/*
 * Click handler for switching between login and registration. Each press posts a
 * SwitchLoginRegisterTask through a new Handler bound to the main looper.
 */
package ru.dalretra.android.presentation.view.auth

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class SignInScreenSignInScreenClosure9x1x2x1x4x1x1(private val visible: MutableState<Boolean>, private val switchLoginRegisterClick: Function0<Unit>) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        dispatchClick()
    }

    // Hides the content first, then runs the switch 400 ms later
    fun dispatchClick() {
        visible.value = false
        // Nothing cancels earlier posts, so each press within 400 ms posts its own task and runs
        // the switch once.
        Handler(Looper.getMainLooper()).postDelayed(SwitchLoginRegisterTask(switchLoginRegisterClick), 400)
    }
}
