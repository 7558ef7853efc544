/*
 * Parameterless callback that sends the given navigator to the tag picker route with a fixed
 * TagPickerParams value.
 */
package ru.dalretra.mobile.presentation.view.tagpicker

import unnamed.Navigator
import unnamed.Route
import unnamed.TagPickerParams

internal class TagPickerNavigationTagPickerClosure(
    private val receiver: Navigator,
) : () -> Unit {
    override fun invoke() {
        receiver.navigate(Route.TagPicker, TagPickerParams(9))
    }
}
