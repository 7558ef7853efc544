/*
 * Shows a modal dialog with a NumberPicker limited to an integer range, and reports the chosen
 * value to a listener when OK is pressed. All state is set by the companion create() before the
 * fragment is shown. onCreate dismisses an instance whose range was never set. onCreateDialog
 * builds the picker and the AlertDialog from the stored fields. The listener receives the picker,
 * the starting value as the old value and the picker's current value as the new one.
 */
package ru.dalretra.android.presentation.view.utils

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import kotlin.ranges.IntRange as IntegerRange
import ru.dalretra.android.R

class NumberPickerDialog : DialogFragment() {

    companion object {
        fun create(title: String?, message: String?, value: Int?, range: IntegerRange,
                   valueChangeListener: NumberPicker.OnValueChangeListener): NumberPickerDialog {
            return NumberPickerDialog().apply {
                dialogTitle = title?:""
                dialogMessage = message?:""
                this.range = range
                // A null value falls back to the range start; for example, null with range 5..20
                // opens the picker at 5.
                selectedValue = value?:range.first
                setValueChangeListener(valueChangeListener)
            }
        }
    }

    /**
     * Set only through create(); a dialog the system recreates (rotation, process restore) has no
     * range nor listener and closes at once.
     */
    private lateinit var range: IntegerRange

    private var selectedValue = 0

    private var valueChangeListener: NumberPicker.OnValueChangeListener? = null
    private var dialogTitle: String = ""
    private var dialogMessage: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showsDialog is cleared before dismiss() so the fragment does not go on to build a
        // dialog, since that code reads the uninitialized range.
        if (!::range.isInitialized) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val np = NumberPicker(requireContext()).apply {
            minValue = range.first
            maxValue = range.last
            value = selectedValue
        }
        val builder = AlertDialog.Builder(requireContext()).apply {
            setTitle(dialogTitle)
            setMessage(dialogMessage)
            // The old value reported is the starting value, not the last scrolled one; a listener
            // must have been set, or the !! throws.
            setPositiveButton(getString(R.string.ok_button)) { _, _ ->
                valueChangeListener!!.onValueChange(np, selectedValue, np.value)
            }
            setNegativeButton(getString(R.string.cancel)) { _, _ ->
                dismiss()
            }
            setView(np)
        }

        // Create the AlertDialog object and return it
        return builder.create()
    }

    fun setValueChangeListener(valueChangeListener: NumberPicker.OnValueChangeListener?) {
        this.valueChangeListener = valueChangeListener
    }
}
