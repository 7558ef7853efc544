/*
 * Click handler given to ButtonsKt.GoogleButton. Each call posts a GoogleClickTask to a new
 * Handler bound to the main looper.
 */
package ru.dalretra.android.presentation.view.auth

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class GoogleClick(private val visible: MutableState<Boolean>, private val byGoogleClick: Function0<Unit>) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
return dispatchClick()
    }

    // Schedules the click 400 ms later and hides the content right away
    fun dispatchClick() {
        Handler(Looper.getMainLooper()).postDelayed(GoogleClickTask(byGoogleClick), 400)
        // This is set right after posting, so visible is already false when byGoogleClick runs.
        visible.value = false
    }
}
