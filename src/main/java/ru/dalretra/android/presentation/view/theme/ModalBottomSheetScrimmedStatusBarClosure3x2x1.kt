/*
 * Maps a (value, velocity) callback onto the status bar colour between two fixed colours, ignoring
 * velocity and keeping the given dark-icons setting.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.google.accompanist.systemuicontroller.SystemUiController

internal class ModalBottomSheetScrimmedStatusBarClosure3x2x1(
    private val systemUiController: SystemUiController,
    private val scrimmedStatusBarColor: Color,
    private val statusBarColor: Color,
    private val useDarkIcons: Boolean
) : (Float, Float) -> Unit {
    override fun invoke(value: Float, @Suppress("UNUSED_PARAMETER") velocity: Float) =
        updateStatusBarScrim(value)

    /**
     * Runs from the scrimmed colour to statusBarColor: progress 0 gives the scrimmed colour, 1 the
     * plain one.
     */
    private fun updateStatusBarScrim(progress: Float) =
        systemUiController.setStatusBarColor(
            lerp(scrimmedStatusBarColor, statusBarColor, progress),
            useDarkIcons
        )
}
