/*
 * Maps a (value, velocity) callback onto the status bar colour, ignoring velocity and keeping the
 * given dark-icons setting.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.google.accompanist.systemuicontroller.SystemUiController

internal class ModalBottomSheetScrimmedStatusBarClosure3x1(
    private val systemUiController: SystemUiController,
    private val scrimmedStatusBarColor: Color,
    private val useDarkIcons: Boolean,
    private val statusBarColor: MutableState<Color?>
) : (Float, Float) -> Unit {
    override fun invoke(value: Float, @Suppress("UNUSED_PARAMETER") velocity: Float) =
        updateStatusBarColor(value)

    /**
     * Blends from the colour held in statusBarColor toward the scrimmed colour: fraction 0 gives
     * the stored colour, 1 the scrimmed one, 0.5 the midpoint. The state must be non-null here or
     * !! throws.
     */
    private fun updateStatusBarColor(fraction: Float) =
        systemUiController.setStatusBarColor(
            lerp(
                statusBarColor.value!!,
                scrimmedStatusBarColor,
                fraction
            ),
            useDarkIcons
        )
}
