/*
 * Composable buttons that wrap the Material 3 Button, OutlinedButton and TextButton, taking shape,
 * elevation, padding, border and text style from ZenButtonDefaults, ZenColor and
 * RegularTextStyles, so callers pass only a title, a click handler and a few options.
 * ZenButtonBlurLayout is a container for a button at the bottom of a screen, and paints a gradient
 * behind its content that fades into the background colour. None of the functions holds state;
 * each draws only from its parameters and theme values.
 */
package ru.dalretra.mobile.presentation.view.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.compose.material3.LocalContentColor as ZenContentColor
import ru.dalretra.android.presentation.view.theme.ZenButtonDefaults
import ru.dalretra.android.presentation.view.theme.ZenTypography.RegularTextStyles

@Composable
fun DefaultButton16(
    modifier: Modifier,
    title: String,
    onClick: () -> Unit,
) {
    // The 36dp height is chained after the caller's modifier, so a height the caller already set
    // wins, because size modifiers are clamped to incoming constraints. With 6dp top and 10dp
    // bottom padding, 20dp is left for the text line.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .then(Modifier.height(36.dp)),
        shape =  RoundedCornerShape(6.dp),
        colors = ZenButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.primary),
        border = BorderStroke(1.dp, ZenColor.Text.secondary),
           contentPadding = PaddingValues(
            start = 16.dp,
            top = 6.dp,
            end = 16.dp,
            bottom = 10.dp
        ),
        ) {
        Text(
            text = title,
            style = RegularTextStyles.bodyLarge
        )
    }
}


/**
 * The label colour comes from ZenColor.ButtonLink.text, not from the content colour in colors, so
 * colors only affects the container.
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
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = colors,
        elevation = ZenButtonDefaults.noElevation,
        shape = ZenButtonDefaults.buttonShape,
        contentPadding = contentPadding,
    ) {
        // An unbounded wrapContentWidth lets the label measure at its full width, even past the
        // button's maximum width, instead of wrapping onto more lines.
        Text(
            title,
            modifier = Modifier.wrapContentWidth(unbounded = true).wrapContentHeight(),
            color = ZenColor.ButtonLink.text,
            style = RegularTextStyles.bodySmall
        )
    }
}

/**
 * Layout для нижней кнопки
 * - сверху градиент от прозрачного к цвету фона, ниже сплошной фон
 * */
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
    // The default gradient spans the height of the 92dp strip it is drawn on. Alpha goes from 0 at
    // the top to 0.29 at 2% of the height, and is opaque from 36% down, so about the lower 59dp of
    // the strip is solid.
    val brush = Brush.verticalGradient(
        0f to ZenColor.Background.base.copy(alpha = 0f),
        0.02f to ZenColor.Background.base.copy(alpha = 0.29f),
        0.36f to ZenColor.Background.base,
        1f to ZenColor.Background.base
    )
    // IntrinsicSize.Min makes the box as tall as the larger of the 92dp strip and the padded
    // content, not the whole screen. For example, a 48dp button plus 16dp and 32dp padding gives
    // 96dp, which leaves 4dp of solid fill under the strip.
    Box(modifier.fillMaxWidth().height(IntrinsicSize.Min), contentAlignment = Alignment.BottomCenter) {
        Column(Modifier.fillMaxWidth().fillMaxHeight()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(92.dp)
                    .background(brush)
            )
            // The weighted box takes whatever height is left below the strip, so taller content
            // extends the solid background. Its height is 0 when the content is shorter than 92dp.
            Box(Modifier.fillMaxWidth().fillMaxHeight().weight(1f).background(ZenColor.Background.base))
        }
        // The content is declared after the Column, so it is drawn on top of both background
        // layers.
        Box(Modifier.fillMaxWidth().wrapContentHeight().padding(contentPadding), content = content)
    }
}

@Composable
fun ZenFilledButton(
    modifier: Modifier,
    title: String,
    caption: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = ZenButtonDefaults.buttonShape,
        colors = ZenButtonDefaults.filledButtonColors(),
        elevation = ZenButtonDefaults.noElevation,
        contentPadding = ZenButtonDefaults.contentPadding,
    ) {
        Column(
            modifier = Modifier.wrapContentWidth(unbounded = true).wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                title,
                modifier = Modifier.wrapContentSize(),
                style = RegularTextStyles.bodySmall
            )
            // A null or empty caption is skipped, leaving a single-line button.
            if (!caption.isNullOrEmpty()) {
                Text(
                    caption,
                    modifier = Modifier.wrapContentSize(),
                    color = ZenContentColor.current.copy(alpha = .8f),
                    style = RegularTextStyles.caption
                )
            }
        }
    }
}

@Composable
fun ZenOutlinedButton(
    title: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ZenButtonDefaults.outlinedButtonColors(),
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = colors,
        elevation = ZenButtonDefaults.noElevation,
        border = BorderStroke(1.dp, ZenColor.ButtonBorder.accent),
        shape = ZenButtonDefaults.buttonShape,
        contentPadding = ZenButtonDefaults.contentPadding,
    ) {
        Text(
            title,
            modifier = Modifier.wrapContentWidth(unbounded = true).wrapContentHeight(),
            style = RegularTextStyles.bodySmall
        )
    }
}
