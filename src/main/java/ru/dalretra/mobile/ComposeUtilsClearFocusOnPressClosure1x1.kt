package ru.dalretra.mobile

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

internal class ComposeUtilsClearFocusOnPressClosure1x1(
    focusManager: FocusManager,
) : suspend AwaitPointerEventScope.() -> Unit by ({
    // Watches the initial pass so the press is seen before children handle it
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // Only presses clear focus; moves and releases are ignored.
        if (event.type == PointerEventType.Press) {
            focusManager.clearFocus()
        }
    }
})
