/*
 * Handles a back click in two steps: it hides the screen by clearing visible, and it runs
 * onBackClick later through the main thread's Handler.
 */
package ru.dalretra.android.presentation.view.auth

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState

internal class SignInScreenLogInScreenClosure8x1x1x1(
    private val visible: MutableState<Boolean>,
    private val onBackClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The callback is posted with a 200 ms delay, while visible is cleared right after the
        // post. As a result, observers of visible react before onBackClick runs, and that callback
        // always runs on the main thread.
        Handler(Looper.getMainLooper()).postDelayed(
            LogInScreenBackClickRunnable(onBackClick),
            200
        )
        visible.value = false
    }
}
