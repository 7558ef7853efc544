package ru.dalretra.android.presentation.view.theme

import android.app.Activity
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.text.input.BackspaceCommand
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.PlatformTextInputService
import androidx.compose.ui.text.input.TextFieldValue
import ru.dalretra.android.R
import java.text.DecimalFormatSymbols

/**
 * Text input of the money fields through the app's calculator keyboard (layout custom_keyboard)
 * rather than the system one: while a field takes input the keyboard lies over the bottom of the
 * activity, and its keys become edit commands of that field. The collapse key (-100) performs the
 * field's IME action and hides the keyboard.
 */
class KeyboardTextInputService : PlatformTextInputService {
    private var activity: Activity? = null
    private var keyboard: KeyboardView? = null
    private var onEditCommand: ((List<EditCommand>) -> Unit)? = null
    private var onImeActionPerformed: ((ImeAction) -> Unit)? = null
    private var imeAction: ImeAction = ImeAction.Done

    /**
     * The keyboard lives in the given activity's content; a new activity (or none) drops the one
     * placed in the previous activity.
     */
    fun setActivity(activity: Activity?) {
        if (activity !== this.activity) {
            keyboard?.let { (it.parent as? ViewGroup)?.removeView(it) }
            keyboard = null
        }
        this.activity = activity
    }

    override fun startInput(
        value: TextFieldValue,
        imeOptions: ImeOptions,
        onEditCommand: (List<EditCommand>) -> Unit,
        onImeActionPerformed: (ImeAction) -> Unit
    ) {
        this.onEditCommand = onEditCommand
        this.onImeActionPerformed = onImeActionPerformed
        imeAction = imeOptions.imeAction
        showSoftwareKeyboard()
    }

    override fun stopInput() {
        onEditCommand = null
        onImeActionPerformed = null
        hideSoftwareKeyboard()
    }

    override fun showSoftwareKeyboard() {
        keyboardView()?.visibility = View.VISIBLE
    }

    override fun hideSoftwareKeyboard() {
        keyboard?.visibility = View.GONE
    }

    override fun updateState(oldValue: TextFieldValue?, newValue: TextFieldValue) {
    }

    private fun keyboardView(): KeyboardView? {
        keyboard?.let { return it }
        val activity = activity ?: return null
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return null
        val view = activity.layoutInflater.inflate(R.layout.custom_keyboard, content, false) as KeyboardView
        if (view.keyboard == null) {
            view.keyboard = Keyboard(activity, R.xml.custom_keyboard_layout)
        }
        view.setOnKeyboardActionListener(KeyListener())
        content.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
        keyboard = view
        return view
    }

    /**
     * Key codes are Android key codes: delete removes the character before the cursor, the
     * collapse key ends the input, the period key types the locale's decimal separator and every
     * other key types the character it stands for.
     */
    private inner class KeyListener : KeyboardView.OnKeyboardActionListener {
        override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
            when (primaryCode) {
                -100 -> {
                    onImeActionPerformed?.invoke(imeAction)
                    hideSoftwareKeyboard()
                }
                KeyEvent.KEYCODE_DEL -> onEditCommand?.invoke(listOf(BackspaceCommand()))
                KeyEvent.KEYCODE_PERIOD -> onEditCommand?.invoke(listOf(CommitTextCommand(DecimalFormatSymbols.getInstance().decimalSeparator.toString(), 1)))
                else -> {
                    val char = KeyEvent(KeyEvent.ACTION_DOWN, primaryCode).unicodeChar
                    if (char != 0) {
                        onEditCommand?.invoke(listOf(CommitTextCommand(char.toChar().toString(), 1)))
                    }
                }
            }
        }

        override fun onPress(primaryCode: Int) {
        }

        override fun onRelease(primaryCode: Int) {
        }

        override fun onText(text: CharSequence?) {
        }

        override fun swipeLeft() {
        }

        override fun swipeRight() {
        }

        override fun swipeDown() {
        }

        override fun swipeUp() {
        }
    }
}
