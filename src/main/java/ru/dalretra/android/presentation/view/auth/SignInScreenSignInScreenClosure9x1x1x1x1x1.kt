package ru.dalretra.android.presentation.view.auth

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState

/**
 * A back handler that hides the content first and then defers onBackClick to the main looper.
 */
internal class SignInScreenSignInScreenClosure9x1x1x1x1x1(
    private val visible: MutableState<Boolean>,
    private val onBackClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The back action runs 400 ms later; the content is hidden right away
        val handler = Handler(Looper.getMainLooper())
        val onBackClick = onBackClick
        handler.postDelayed({
            onBackClick.invoke()
        }, 400L)
        // This assignment runs before the posted callback, so visible is false for the whole 400
        // ms wait before onBackClick runs.
        visible.value = false
    }
}
