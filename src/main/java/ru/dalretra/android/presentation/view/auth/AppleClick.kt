/*
 * Click handler given to ButtonsKt.AppleButton. Each call posts an AppleClickTask to a new Handler
 * bound to the main looper.
 */
package ru.dalretra.android.presentation.view.auth

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class AppleClick(private val visible: MutableState<Boolean>, private val byAppleClick: Function0<Unit>) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        dispatchClick()
    }

    // Schedules the click 400 ms later and hides the content right away
    fun dispatchClick() {
        Handler(Looper.getMainLooper()).postDelayed(AppleClickTask(byAppleClick), 400)
        // This is set right after posting, so visible is already false when byAppleClick runs.
        visible.value = false
    }
}
