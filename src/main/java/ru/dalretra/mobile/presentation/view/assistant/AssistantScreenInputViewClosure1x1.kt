/*
 * Replaces the input field's whole value with an optional suggestion, discarding the earlier text
 * and selection.
 */
package ru.dalretra.mobile.presentation.view.assistant

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope

/**
 * Puts the suggested text into the input field with the cursor at its end.
 */
internal class AssistantScreenInputViewClosure1x1(
    private val suggestedInputText: String?,
    private val textFieldValueState: MutableState<TextFieldValue>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With no suggestion, the field is left as it is.
        suggestedInputText ?: return
        // A collapsed range at the text length puts the cursor after the last character; for
        // example, "abc" gives position 3.
        textFieldValueState.value = TextFieldValue(
            text = suggestedInputText,
            selection = TextRange(suggestedInputText.length),
        )
    }
}
