/*
 * Adds a show/hide eye icon to a password EditText. A text-change listener picks the icon from the
 * field's input type variation and its transformation method. Tapping the icon's area swaps the
 * transformation method and installs the opposite icon with a new touch action. When the text is
 * hidden again, the input type captured at construction is re-applied.
 */
package ru.dalretra.android.presentation.view.utils

import android.annotation.SuppressLint
import android.support.graphics.drawable.VectorDrawableCompat
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.helpshift.support.x.m
import ru.dalretra.android.R
import ru.dalretra.android.support.ResourceHelper

class PasswordFieldDecorator constructor(
    private val field: EditText,
    private val showToggle: Boolean = true,
    val savedText: String? = ""
) {

    /**
     * Captured once at construction, before any toggle runs, so hiding the text later can put back
     * the original input type.
     */
    private val inputType = field.inputType

    init {
        field.addTextChangedListener(object : m() {

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val currentText = text.toString()
                // There is nothing to decorate when both the field and the saved text are empty. A
                // null savedText counts as empty here.
                if (currentText.isEmpty() && savedText.isNullOrEmpty()) {
                    return
                }
                // While the text still equals savedText, for example when the prefilled value is
                // set, the icon is left as it is.
                if (currentText != savedText) {
                    when {
                        isPasswordHidden() -> showClosedEyeIcon()
                        isPasswordShown() -> showOpenedEyeIcon()
                        else -> removeEyeIcon(field)
                    }
                }
            }
        })
    }

    /**
     * Only password variations count. Masking inputType with TYPE_MASK_VARIATION keeps just the
     * variation bits, so a text password field qualifies and a plain text field does not.
     */
    private fun isPasswordHidden(): Boolean = with(field) {
        text.isNotEmpty()
                && listOf(InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD).contains(inputType and InputType.TYPE_MASK_VARIATION)
                && transformationMethod is PasswordTransformationMethod
    }

    /**
     * The shown state is recognised by a null transformation method, which is what the closed-eye
     * touch action sets.
     */
    private fun isPasswordShown(): Boolean = with(field) {
        text.isNotEmpty()
                && listOf(InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD).contains(inputType and InputType.TYPE_MASK_VARIATION)
                && transformationMethod == null
    }

    private fun showClosedEyeIcon() {
        // With showToggle false, no eye icon or touch action is installed.
        if (!showToggle) return
        with(field) {
            setCompoundDrawablesWithIntrinsicBounds(null, null,
                VectorDrawableCompat.create(resources, R.drawable.ic_eye_closed_grey, context.theme), null)
            compoundDrawablePadding = ResourceHelper.dpToPx(8f)
            // Tapping the closed eye clears the masking, then swaps to the open-eye icon, whose
            // own action reverses this.
            setTouchAction {
                transformationMethod = null
                showOpenedEyeIcon()
            }
        }
    }

    private fun showOpenedEyeIcon() {
        if (!showToggle) return
        with(field) {
            setCompoundDrawablesWithIntrinsicBounds(null, null,
                VectorDrawableCompat.create(resources, R.drawable.ic_eye_open_grey, context.theme), null)
            compoundDrawablePadding = ResourceHelper.dpToPx(8f)
            setTouchAction {
                transformationMethod = PasswordTransformationMethod()
                // Re-applies the input type captured at construction after masking is restored.
                setInputType(this@PasswordFieldDecorator.inputType)
                showClosedEyeIcon()
            }
        }
    }

    private fun removeEyeIcon(text: EditText) {
        text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // Clearing the listener stops taps on the field from firing the last installed toggle.
        setTouchAction(null)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchAction(action: (() -> Unit)?) {
        if (action == null) {
            field.setOnTouchListener(null)
        } else {
            field.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    // Only the release finishes a tap. The hit test measures x from the view's
                    // left edge, so with a width of 600 and an icon width of 48, taps at x ≥ 552
                    // count.
                    if (event.action === MotionEvent.ACTION_UP) {
                        // Touch released over the right compound drawable (the eye icon)
                        if (event.x >= (field.width - field.compoundDrawables[2].bounds.width())) {
                            if (!field.isFocused) {
                                field.requestFocus()
                            }
                            action()
                            // Keeps the cursor at the end of the text after the toggle.
                            field.setSelection(field.text.length)
                            // Turning the event into a cancel makes the field's own touch handling
                            // treat it as an aborted gesture rather than a tap.
                            event.action = MotionEvent.ACTION_CANCEL
                        }
                    }
                    // Returning false passes every event on to the EditText, so normal typing and
                    // selection touches keep working.
                    return false
                }
            })
        }
    }
}
