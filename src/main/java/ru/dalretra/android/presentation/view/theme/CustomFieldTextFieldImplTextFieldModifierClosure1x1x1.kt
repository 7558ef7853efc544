/*
 * Builds a semantics block that marks a text field node as being in error.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.error

internal class CustomFieldTextFieldImplTextFieldModifierClosure1x1x1(
    private val isError: Boolean,
    private val defaultErrorMessage: String
) : (SemanticsPropertyReceiver) -> Unit {
    /**
     * The error message is set only while isError is true, so a valid field's node has no error
     * property.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        if (isError) {
            receiver.error(defaultErrorMessage)
        }
    }
}
