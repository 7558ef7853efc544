package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shape, padding, elevation and color defaults for the app's Material 3 buttons.
 */
object ZenButtonDefaults {
    /**
     * A 34 dp corner radius, so buttons of ordinary height look like pills.
     */
    val buttonShape = RoundedCornerShape(34.dp)

    // 64 dp on the sides and 16 dp top and bottom, giving wide buttons.
    val contentPadding = PaddingValues(64.dp, 16.dp, 64.dp, 16.dp)

    /**
     * Zero for the default, pressed and focused states; the remaining elevations keep the library
     * defaults.
     */
    val noElevation: ButtonElevation
        @Composable get() = ButtonDefaults.buttonElevation(0.dp, 0.dp, 0.dp)

    @Composable
    fun filledButtonColors(
        containerColor: Color = ZenColor.ButtonSolid.pressedFill,
        contentColor: Color = ZenColor.ButtonSolid.label,
        disabledContainerColor: Color = SolidButtonColors.disabledBackground,
        disabledContentColor: Color = SolidButtonColors.disabledText
    ): ButtonColors = ButtonDefaults.buttonColors(containerColor, contentColor, disabledContainerColor, disabledContentColor)

    /**
     * Container colors default to transparent, so only the outline color and text show.
     * With no content color given, the text takes the disabled outline color, even on an
     * enabled button.
     */
    @Composable
    fun outlinedButtonColors(
        containerColor: Color = Color.Transparent,
        contentColor: Color = ZenColor.ButtonBorder.disabledOutline,
        disabledContainerColor: Color = Color.Transparent,
        disabledContentColor: Color = ZenColor.Text.disabled
    ): ButtonColors = ButtonDefaults.outlinedButtonColors(containerColor, contentColor, disabledContainerColor, disabledContentColor)

    /**
     * A text button has a transparent container; only the link text color marks it.
     */
    @Composable
    fun textButtonColors(
        containerColor: Color = Color.Transparent,
        contentColor: Color = ZenColor.ButtonLink.text,
        disabledContainerColor: Color = Color.Transparent,
        disabledContentColor: Color = ZenColor.Text.disabled
    ): ButtonColors = ButtonDefaults.textButtonColors(containerColor, contentColor, disabledContainerColor, disabledContentColor)
}
