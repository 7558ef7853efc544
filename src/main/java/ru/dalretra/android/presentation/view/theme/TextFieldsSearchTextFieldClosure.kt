/*
 * String callback that ignores every value passed to it.
 */
package ru.dalretra.android.presentation.view.theme

internal object TextFieldsSearchTextFieldClosure : (String) -> Unit {

    override fun invoke(it: String) {
        // do nothing
    }
}
