/*
 * Boolean callback that ignores the flag passed to it.
 */
package ru.dalretra.android.presentation.view.theme

internal object TextFieldsPasswordTextFieldClosure2 : (Boolean) -> Unit {

    override fun invoke(onToggle: Boolean) {
        // do nothing
    }
}
