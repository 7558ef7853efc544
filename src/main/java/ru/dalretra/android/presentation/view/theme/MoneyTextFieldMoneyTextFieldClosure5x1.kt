/*
 * Switches a money input field's text between a formatted display of the sum and a raw editable
 * form as focus comes and goes. It shares its state holders with the text-change handler: it sets
 * the formatting flag so that handler skips the edit caused by this rewrite, and it cancels that
 * handler's pending parse.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.Job
import amount.Amount
import app.budget.Instrument2.Data as Currency2
import ru.dalretra.mobile.platform.Locale2 as Locale

internal class MoneyTextFieldMoneyTextFieldClosure5x1(
    private val sum: Amount<Currency2>,
    private val onSumChanged: (sum: Amount<Currency2>) -> Unit,
    private val format: (sum: Amount<Currency2>) -> String,
    private val locale: Locale,
    private val isFocused: MutableState<Boolean>,
    private val isFormattingSum: MutableState<Boolean>,
    private val debouncingJob: MutableState<Job?>,
    private val text: MutableState<String>,
    private val sumValue: MutableState<Amount<Currency2>>
) : (FocusState) -> Unit {

    fun onFocusChanged(it: FocusState) {

        // Focus events that repeat the current focus state are ignored, so the text is only
        // rewritten on a real transition.
        if (it.isFocused == isFocused.value) return

        // This is set before the text changes, so the next value callback is dropped rather than
        // treated as typing.
        isFormattingSum.value = true
        // Cancelling stops a delayed parse of stale text from overwriting the sum committed below.
        debouncingJob.value?.cancel()
        // Leaving the field commits the typed sum and shows it formatted; entering it shows the raw editable value
        text.value = if (!it.isFocused) {
            parseDecimal(text.value).let { decimal ->
                if (decimal != null && decimal != sumValue.value.sum) {
                    sumValue.value = sum.copy(decimal)
                    onSumChanged(sumValue.value)
                }
            }
            format(sumValue.value)
        } else {
            // A zero sum opens as an empty field rather than as an editable zero.
            if (sumValue.value.signum() == 0) {
                ""
            } else {
                formatEditableSum(sumValue.value, locale)
            }
        }
        // This is stored last, so the check at the top always compares against the previous focus.
        isFocused.value = it.isFocused
    }

    override fun invoke(it: FocusState) {
        onFocusChanged(it)
    }
}
