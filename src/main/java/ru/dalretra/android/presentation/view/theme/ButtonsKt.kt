/*
 * Provides the app's Compose buttons: full-width filled buttons with an optional caption and a
 * fading backdrop, outlined, tonal and text buttons, small fixed-height buttons, sign-in buttons
 * with brand icons, and a circular plus button. Many of them wrap a Material3 button and take
 * their shape, colors, elevation and padding from ZenButtonDefaults and their text styles from
 * ZenTypography. Changing one of those shared defaults therefore restyles several buttons at once.
 * Each composable is independent, and the only state is what ZenLinkText remembers for itself.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.dalretra.android.R

/**
 * Places caller content over a background that starts as a 92dp gradient strip and continues as
 * solid primary background below it, so anything behind the top edge appears to fade out.
 */
@Composable
fun ZenButtonBlurLayout(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(
        start = 32.dp,
        top = 16.dp,
        end = 32.dp,
        bottom = 32.dp,
    ),
    content: @Composable BoxScope.() -> Unit,
) {
    val backgroundPrimary = ZenColor.Background.primary
    // Fades from transparent into the solid background behind the content
    val blurGradient = Brush.verticalGradient(
        0f to backgroundPrimary.copy(alpha = 0f),
        0.02f to backgroundPrimary.copy(alpha = 0.29f),
        0.36f to backgroundPrimary,
        1f to backgroundPrimary,
    )
    // IntrinsicSize.Min sizes this Box to the larger of the background column's intrinsic height
    // (the 92dp strip) and the padded content. For example, 56dp of content plus the default 16dp
    // top and 32dp bottom padding gives 104dp: 92dp of gradient and 12dp of solid fill.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Composed before the content Box, so it is drawn underneath it.
        Column(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
        ) {
            // The gradient spans only this strip, so it is fully opaque from about 33dp down (0.36
            // × 92dp).
            Box(
                modifier = Modifier.fillMaxWidth().height(92.dp).background(blurGradient),
            )
            // weight(1f) takes whatever height is left below the strip; that is zero when the
            // layout is no taller than 92dp.
            Box(
                modifier = Modifier.fillMaxWidth().fillMaxHeight().weight(1f).background(backgroundPrimary),
            )
        }

        // The default padding is 32dp on the sides and bottom and 16dp on top, so content starts
        // inside the partly transparent top of the gradient.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(contentPadding),
        ) {
            // Runs in BoxScope, so callers can use align on their children.
            content()
        }
    }
}

/**
 * Wraps ZenFilledButton in a fixed 166dp area painted with createBackgroundBrush and lifts the
 * button 72dp above the area's bottom edge.
 */
@Composable
fun ZenFilledButtonWithBlur(
    title: String,
    caption: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // requiredHeight ignores the parent's height constraints. wrapContentHeight(Bottom), placed
    // before it, pins the 166dp block to the bottom when the parent offers more space.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(align = Alignment.Bottom)
            .requiredHeight(166.dp)
            .background(createBackgroundBrush())
            .padding(
                start = 32.dp,
                end = 32.dp,
                bottom = 72.dp,
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Fills the width left after the 32dp side padding, which is 64dp narrower than the screen
        // when the area spans it.
        ZenFilledButton(
            modifier = Modifier.fillMaxWidth(),
            title = title,
            caption = caption,
            enabled = enabled,
            onClick = onClick,
        )
    }
}

/**
 * A filled button showing a title and, optionally, a smaller caption beneath it, both centered.
 */
@Composable
fun ZenFilledButton(
    modifier: Modifier,
    title: String,
    caption: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Button(
        modifier = modifier,
        enabled = enabled,
        onClick = onClick,
        shape = ZenButtonDefaults.buttonShape,
        colors = ZenButtonDefaults.filledButtonColors(),
        elevation = ZenButtonDefaults.noElevation,
        contentPadding = ZenButtonDefaults.contentPadding,
    ) {
        // unbounded = true lets the column measure wider than the button's content area, so a long
        // title is not wrapped to the button's width.
        Column(
            modifier = Modifier.wrapContentWidth(unbounded = true).wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                modifier = Modifier.wrapContentSize(),
                text = title,
                style = ZenTypography.RegularTextStyles.bodyLargeStyle,
            )
            // An empty caption is treated like null, so no empty second line is added.
            if (caption.isNullOrEmpty().not()) {
                // orEmpty only satisfies the nullable type, since caption is non-empty here. The
                // color is set explicitly at 80% alpha, so the caption does not take its color
                // from the button's colors.
                Text(
                    modifier = Modifier.wrapContentSize(),
                    text = caption.orEmpty(),
                    style = ZenTypography.RegularTextStyles.labelLargeStyle,
                    color = SolidButtonColors.text.copy(alpha = 0.8f),
                )
            }
        }
    }
}

/**
 * A 40dp-high button with a plus icon before the title. Unlike most buttons here, it casts a
 * shadow: 16dp at rest, 6dp when pressed and none when focused.
 */
@Composable
fun AddButton(
    modifier: Modifier,
    title: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Button(
        modifier = modifier
            .height(40.dp),
        enabled = enabled,
        shape = ZenButtonDefaults.buttonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = ZenColor.ButtonBorder.outline,
            contentColor = ZenColor.ButtonLink.text,
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 16.dp,
            pressedElevation = 6.dp,
            focusedElevation = 0.dp,
        ),
        contentPadding = PaddingValues(
            start = 18.dp,
            top = 8.dp,
            end = 18.dp,
            bottom = 8.dp,
        ),
        onClick = onClick,
    ) {
        // The icon and the title are centered vertically, with a 12dp gap between them.
        Row(
            modifier = Modifier.wrapContentWidth(unbounded = true).wrapContentHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The null description leaves the label to the title text, so screen readers skip the
            // icon.
            Icon(
                painter = painterResource(R.drawable.ic_add_plus),
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                modifier = Modifier.wrapContentSize(),
                text = title,
                style = ZenTypography.largeTitleStyle,
            )
        }
    }
}

/**
 * Lets the caller supply any row content and passes it straight through. The colors come from
 * outlinedButtonColors with the outline color as the argument, and elevation changes slightly with
 * hover and press.
 */
@Composable
fun ZenFilledTonalButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    FilledTonalButton(
        modifier = modifier,
        onClick = onClick,
        shape = ZenButtonDefaults.buttonShape,
        colors = ZenButtonDefaults.outlinedButtonColors(ZenColor.ButtonBorder.outline),
        elevation = ButtonDefaults.filledTonalButtonElevation(
            defaultElevation = 3.dp,
            pressedElevation = 2.dp,
            focusedElevation = 3.dp,
            hoveredElevation = 4.dp,
        ),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 11.dp),
        content = content,
    )
}

/**
 * The 1dp border always uses hoverOutline, whatever the enabled state or the colors passed in.
 * Only the colors are overridable.
 */
@Composable
fun ZenOutlinedButton(
    title: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ZenButtonDefaults.outlinedButtonColors(),
    onClick: () -> Unit,
) {
    OutlinedButton(
        modifier = modifier,
        enabled = enabled,
        onClick = onClick,
        shape = ZenButtonDefaults.buttonShape,
        colors = colors,
        elevation = ZenButtonDefaults.noElevation,
        border = BorderStroke(1.dp, ZenColor.ButtonBorder.hoverOutline),
        contentPadding = ZenButtonDefaults.contentPadding,
    ) {
        // unbounded = true lets the title measure wider than the content area instead of wrapping.
        Text(
            modifier = Modifier.wrapContentWidth(unbounded = true).wrapContentHeight(),
            text = title,
            style = ZenTypography.RegularTextStyles.bodyLargeStyle,
        )
    }
}

/**
 * A borderless text button that lets the caller override both colors and padding while keeping the
 * shared shape.
 */
@Composable
fun LinkButton(
    title: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ZenButtonDefaults.textButtonColors(),
    contentPadding: PaddingValues = ZenButtonDefaults.contentPadding,
    onClick: () -> Unit,
) {
    TextButton(
        modifier = modifier,
        enabled = enabled,
        onClick = onClick,
        shape = ZenButtonDefaults.buttonShape,
        colors = colors,
        elevation = ZenButtonDefaults.noElevation,
        contentPadding = contentPadding,
    ) {
        // unbounded = true lets the title measure wider than the content area instead of wrapping.
        Text(
            modifier = Modifier.wrapContentWidth(unbounded = true).wrapContentHeight(),
            text = title,
            style = ZenTypography.largeTitleStyle,
        )
    }
}

/**
 * Clickable text spanning the full width in a 32dp row, with no press ripple because indication is
 * null.
 */
@Composable
fun ZenLinkText(
    text: String,
    onClick: () -> Unit = {},
) {
    // The color is read from remembered state, and within this function it keeps the initial
    // ButtonLink.text value.
    val linkColor = remember {
        mutableStateOf(ZenColor.ButtonLink.text)
    }
    // Remembered so that the same interaction source is reused on every recomposition.
    val interactionSource = remember { MutableInteractionSource() }

    // With the default empty onClick, the text still reacts to taps but does nothing.
    Text(
        text = text,
        modifier = Modifier
            .height(32.dp)
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() },
            ),
        color = linkColor.value,
        style = ZenTypography.largeTitleStyle,
    )
}

/**
 * An outlined 32dp button with 6dp corners and a secondary-text border. The vertical padding
 * leaves 32 - 6 - 9 = 17dp for a 16sp line, and the extra bottom padding sits the text slightly
 * high.
 */
@Composable
fun DefaultButton14(
    modifier: Modifier,
    title: String,
    onClick: () -> Unit,
) {
    OutlinedButton(
        modifier = modifier.then(Modifier.height(32.dp)),
        shape = RoundedCornerShape(size = 6.dp),
        colors = ZenButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.primary),
        border = BorderStroke(1.dp, ZenColor.Text.secondary),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = 6.dp,
            end = 16.dp,
            bottom = 9.dp,
        ),
        onClick = onClick,
    ) {
        // The lineHeight override fixes the line at 16sp regardless of what labelLargeStyle
        // defines.
        Text(
            text = title,
            style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(lineHeight = 16.sp),
        )
    }
}

/**
 * The 36dp counterpart of DefaultButton14, leaving 36 - 6 - 10 = 20dp for labelSmallStyle text.
 */
@Composable
fun DefaultButton16(
    modifier: Modifier,
    title: String,
    onClick: () -> Unit,
) {
    OutlinedButton(
        modifier = modifier.then(Modifier.height(36.dp)),
        shape = RoundedCornerShape(size = 6.dp),
        colors = ZenButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.primary),
        border = BorderStroke(1.dp, ZenColor.Text.secondary),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = 6.dp,
            end = 16.dp,
            bottom = 10.dp,
        ),
        onClick = onClick,
    ) {
        Text(
            text = title,
            style = ZenTypography.RegularTextStyles.labelSmallStyle,
        )
    }
}

/**
 * Matches DefaultButton14's height and padding but is a text button, so it has no border.
 */
@Composable
fun GrayButton14(
    modifier: Modifier,
    title: String,
    onClick: () -> Unit,
) {
    TextButton(
        modifier = modifier.then(Modifier.height(32.dp)),
        shape = RoundedCornerShape(size = 6.dp),
        colors = ZenButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = 6.dp,
            end = 16.dp,
            bottom = 9.dp,
        ),
        onClick = onClick,
    ) {
        Text(
            text = title,
            style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(lineHeight = 16.sp),
        )
    }
}

/**
 * Matches DefaultButton16's metrics. It is an outlined button whose border is removed, so only its
 * colors and shape remain visible.
 */
@Composable
fun GrayButton16(
    modifier: Modifier,
    title: String,
    onClick: () -> Unit,
) {
    OutlinedButton(
        modifier = modifier.then(Modifier.height(36.dp)),
        shape = RoundedCornerShape(size = 6.dp),
        colors = ZenButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.primary),
        border = null,
        contentPadding = PaddingValues(
            start = 16.dp,
            top = 6.dp,
            end = 16.dp,
            bottom = 10.dp,
        ),
        onClick = onClick,
    ) {
        Text(
            text = title,
            style = ZenTypography.RegularTextStyles.labelSmallStyle,
        )
    }
}

/**
 * A filled sign-in button that puts a 20dp brand icon 8dp before the title, with no elevation.
 */
@Composable
fun AppleButton(
    modifier: Modifier,
    title: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Button(
        modifier = modifier,
        enabled = enabled,
        shape = ZenButtonDefaults.buttonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = ZenColor.ButtonSolid.border,
            contentColor = ZenColor.ButtonSolid.label,
        ),
        elevation = ZenButtonDefaults.noElevation,
        contentPadding = ZenButtonDefaults.contentPadding,
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier.wrapContentWidth(unbounded = true).wrapContentHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Icon tints the drawable with the button's content color, ButtonSolid.label.
            Icon(
                modifier = Modifier.size(20.dp),
                painter = painterResource(R.drawable.ic_apple),
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                modifier = Modifier.wrapContentSize(),
                text = title,
                style = ZenTypography.RegularTextStyles.bodyLargeStyle,
            )
        }
    }
}

/**
 * A filled sign-in button like AppleButton, but with the hoverFill container color and an untinted
 * logo.
 */
@Composable
fun GoogleButton(
    modifier: Modifier,
    title: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Button(
        modifier = modifier,
        enabled = enabled,
        shape = ZenButtonDefaults.buttonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = ZenColor.ButtonSolid.hoverFill,
            contentColor = ZenColor.ButtonSolid.label,
        ),
        elevation = ZenButtonDefaults.noElevation,
        contentPadding = ZenButtonDefaults.contentPadding,
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier.wrapContentWidth(unbounded = true).wrapContentHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Image draws the drawable in its own colors at its intrinsic size, unlike the tinted
            // Icon in AppleButton.
            Image(
                painter = painterResource(R.drawable.ic_google),
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                modifier = Modifier.wrapContentSize(),
                text = title,
                style = ZenTypography.RegularTextStyles.bodyLargeStyle,
            )
        }
    }
}

/**
 * A circular floating plus button with an elevated background and a 1dp border in the inverse
 * background color.
 */
@Composable
fun WhitePlusButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The border is added after the caller's modifier and uses CircleShape, so it follows the
    // button's round outline.
    FloatingActionButton(
        modifier = modifier.then(
            Modifier.border(1.dp, ZenColor.Background.inverse, CircleShape),
        ),
        shape = CircleShape,
        containerColor = ZenColor.Background.elevated,
        contentColor = ZenColor.ButtonLink.text,
        onClick = onClick,
        content = {
            Icon(
                painter = painterResource(R.drawable.ic_add_plus),
                contentDescription = null,
            )
        },
    )
}
