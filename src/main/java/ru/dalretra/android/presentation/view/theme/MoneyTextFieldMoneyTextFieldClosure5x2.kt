/*
 * Handles each edit of the money field by storing the typed text at once, then parsing it after a
 * short pause and reporting a changed sum. The focus handler shares this state and sets the
 * formatting flag so that the edit produced by its own rewrite passes through here without being
 * parsed.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import amount.Amount
import app.budget.Instrument2.Data as Currency2

internal class MoneyTextFieldMoneyTextFieldClosure5x2(
    private val coroutineScope: CoroutineScope,
    private val isFormattingSum: MutableState<Boolean>,
    private val text: MutableState<String>,
    private val debouncingJob: MutableState<Job?>,
    private val sum: Amount<Currency2>,
    private val onSumChanged: (sum: Amount<Currency2>) -> Unit,
    private val sumValue: MutableState<Amount<Currency2>>,
    private val selection: MutableState<TextRange>
) : (TextFieldValue) -> Unit {

    fun onValueChanged(it: TextFieldValue) {
        // When the flag is set, the edit comes from the focus rewrite, so it is consumed once by
        // clearing the flag and the text is left unchanged.
        if (!isFormattingSum.value) {
            text.value = it.text
            // Each edit cancels the previous wait, so typing "123" within 100 ms leads to one
            // parse of "123".
            debouncingJob.value?.cancel()
            // Debounce parsing of the typed text before reporting the new sum
            debouncingJob.value = coroutineScope.async {
                delay(100)
                // Text that does not parse is ignored, so the last valid sum stays.
                parseDecimal(it.text)?.let { decimal ->
                    if (decimal != sumValue.value.sum) {
                        sumValue.value = sum.copy(decimal)
                        onSumChanged(sumValue.value)
                    }
                }
            }
        } else {
            isFormattingSum.value = false
        }
        // The selection is recorded on both paths, including a skipped edit.
        selection.value = it.selection
    }

    override fun invoke(it: TextFieldValue) {
        onValueChanged(it)
    }
}
