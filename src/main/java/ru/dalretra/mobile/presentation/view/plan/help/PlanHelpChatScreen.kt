/*
 * Renders a help chat as a scrollable column: a tag pill, the chat title, the message bubbles and
 * a single thanks button that reports back to the caller. Questions are drawn as right-aligned
 * bubbles and answers as left-aligned ones, with a tighter gap between consecutive messages of the
 * same type. Each bubble stores its measured content size in a state. minimizeWidth watches that
 * state, searches for the narrowest width that keeps the same text height, and writes it back. On
 * the next composition that width caps the text, so a wrapped bubble shrinks to fit its longest
 * line.
 */
package ru.dalretra.mobile.presentation.view.plan.help

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.Image
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.compose.resources.painterResource
import app.compose.resources.stringResource
import ru.dalretra.android.presentation.view.theme.ZenTypography.RegularTextStyles
import ru.dalretra.mobile.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography.CompactTextStyles
import ru.dalretra.mobile.presentation.view.theme.ZenOutlinedButton

@Composable
private fun Answer(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Holds the size measured inside the 16dp padding, as reported by onSizeChanged; minimizeWidth
    // reads it and may overwrite it with a narrower width.
    val size = remember { mutableStateOf(IntSize.Zero) }
    // Converts the stored pixel width to dp using the density current at first composition; it
    // stays 0.dp until the first layout reports a size.
    val widthDp by with(LocalDensity.current) {
        remember { derivedStateOf { size.value.width.toDp() } }
    }

    Box(
        modifier = modifier
            .padding(end = 0.dp)
            .wrapContentWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(8.dp))
            .background(ZenColor.Background.sheet)
            .padding(16.dp)
            .onSizeChanged { size.value = it }
    ) {
        // Ограничиваем ширину текста найденной минимальной шириной
        val widthModifier by remember {
            derivedStateOf {
                // Before the first measurement the width is zero, so no cap is applied and the
                // text lays out at its natural width; afterwards the cap follows the width that
                // minimizeWidth found.
                if (widthDp > 0.dp) {
                    Modifier.widthIn(max = widthDp).wrapContentWidth()
                } else {
                    Modifier.wrapContentWidth()
                }
            }
        }
        Text(
            text = text,
            modifier = Modifier.wrapContentSize().then(widthModifier),
            color = ZenColor.Text.primary,
            style = RegularTextStyles.labelSmall,
        )
    }

    // Passes labelSmall so the width search measures with the same style the answer text is drawn
    // in.
    minimizeWidth(text, size, RegularTextStyles.labelSmall)
}

@Composable
private fun Buttons(
    modifier: Modifier = Modifier,
    onOkClicked: () -> Unit
) {
    // The button label comes from a string resource, and the click is passed straight through to
    // the screen's caller.
    ZenOutlinedButton(
        title = stringResource("planHelp_buttonThanks"),
        modifier = modifier,
        onClick = onOkClicked,
    )
}

@Composable
private fun HelpTag(
    modifier: Modifier = Modifier,
) {
    // A pill on the dim overlay color at 40% alpha, holding a 16dp icon followed by the tag text.
    Row(
        modifier = modifier
            .wrapContentSize()
            .clip(RoundedCornerShape(12.dp))
            .background(ZenColor.Overlay.dim.copy(alpha = 0.4f))
            .padding(start = 6.dp, top = 3.dp, end = 8.dp, bottom = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource("question_in_blue_cloud"),
            contentDescription = null,
            modifier = Modifier
                .padding(end = 4.dp)
                .size(16.dp)
        )
        Text(
            text = stringResource("planHelp_tag"),
            color = ZenColor.Text.primary,
            style = RegularTextStyles.footnote,
        )
    }
}

@Composable
fun PlanHelpChatScreen(chat: HelpChat, onOkClicked: () -> Unit) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        // Скроллим содержимое
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.Start
            ) {

                HelpTag(Modifier.padding(top = 20.dp))

                Title(chat.title, Modifier.padding(top = 12.dp))

                Spacer(Modifier.height(24.dp))

                // Remembers the previous message's type across the loop; it starts as null, so the
                // first message always gets the 12dp gap.
                var lastType: HelpChat.MessageType? = null
                // Spacing rule: the sequence Question, Question, Answer gets gaps of 12dp, 8dp and
                // 12dp, because only a repeat of the previous type uses 8dp.
                chat.messages.forEach { message ->
                    val topPadding = if (message.type == lastType) 8.dp else 12.dp
                    // Only Question is checked, so every other message type is drawn as an answer
                    // bubble.
                    if (message.type == HelpChat.MessageType.Question) {
                        Question(message.text, Modifier
                            .padding(top = topPadding)
                            .align(Alignment.End))
                    } else {
                        Answer(message.text, Modifier
                            .padding(top = topPadding)
                            .align(Alignment.Start))
                    }
                    lastType = message.type
                }

                // Centered below the messages, with 32dp above it and 71dp below it at the end of
                // the scroll.
                Buttons(Modifier
                    .padding(top = 32.dp, bottom = 71.dp)
                    .wrapContentSize()
                    .align(Alignment.CenterHorizontally), onOkClicked)
            }
        },
    )
}

@Composable
private fun Question(
    text: String,
    modifier: Modifier = Modifier,
) {
    val size = remember { mutableStateOf(IntSize.Zero) }
    val widthDp by with(LocalDensity.current) {
        remember { derivedStateOf { size.value.width.toDp() } }
    }

    // The 42dp start padding stops a question bubble from spanning the full width, which leaves
    // space to the left of the right-aligned bubble.
    Box(modifier = modifier
        .padding(start = 42.dp)
        .wrapContentWidth()
        .wrapContentHeight()
        .clip(RoundedCornerShape(8.dp))
        .background(ZenColor.Palette.ocean)
        .padding(16.dp)
        .onSizeChanged { size.value = it }) {

        // Ограничиваем ширину текста найденной минимальной шириной
        val widthModifier by remember {
            derivedStateOf {
                if (widthDp > 0.dp) {
                    Modifier.widthIn(max = widthDp).wrapContentWidth()
                } else {
                    Modifier.wrapContentWidth()
                }
            }
        }
        Text(
            text = text,
            color = ZenColor.Palette.snow,
            style = RegularTextStyles.labelLarge,
            modifier = Modifier.wrapContentSize().then(widthModifier)
        )
    }

    // Relies on the default labelLarge style, which matches the style this bubble's text uses.
    minimizeWidth(text, size)
}

@Composable
private fun Title(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        color = ZenColor.Text.primary,
        style = CompactTextStyles.title,
    )
}

@Composable
private fun minimizeWidth(
    text: String,
    size: MutableState<IntSize>,
    style: TextStyle = RegularTextStyles.labelLarge,
) {
    // Keyed on the size, so the search restarts whenever the bubble reports a new size, including
    // after the write at the end of this method.
    val measurer = rememberTextMeasurer()
    LaunchedEffect(size.value) {
        // A width of zero means there has been no layout yet, so nothing is measured.
        if (size.value.width > 0) {
            var width = size.value.width
            val height = size.value.height
            // Measures with the style that the bubble draws its text in, so the search is based
            // on the metrics of the style that is actually shown.
            var result = measurer.measure(
                text = text, style = style,
                constraints = Constraints(minWidth = 0, maxWidth = width)
            )
            // Narrows the width one pixel at a time until the text needs more height, that is,
            // until it wraps onto an extra line. If even the full width measures taller than the
            // stored height, the loop does not run and nothing is written.
            while (result.size.height <= height) {
                width-- // Уменьшаем ширину
                result = measurer.measure(
                    text = text, style = style,
                    constraints = Constraints(minWidth = 0, maxWidth = width)
                )
            }
            // Фиксируем минимально возможную ширину
            if (width < size.value.width) {
                // Steps back to the last width that still fit. For example, a 200x40 px two-line
                // text that first needs a third line at 150 px ends the loop at 150, so the size
                // becomes 151x40 and widthDp then caps the text at 151 px. A pass that starts from
                // 151 ends at 151 again and writes nothing.
                width++
                size.value = IntSize(width, height)
            }
        }
    }
}
