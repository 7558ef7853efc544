/*
 * Item callback that passes the tapped item to the presenter's selectItem. The receiver is cast to
 * TagPickerScreenCallbacks to reach that presenter.
 */
package ru.dalretra.mobile.presentation.view.tagpicker

import unnamed.TagPickerCallbacks
import unnamed.TagPickerItem
import unnamed.TagPickerScreenCallbacks

internal class TagPickerScreenTagPickerScreenClosure4x2x1(
    private val receiver: TagPickerCallbacks,
) : (TagPickerItem) -> Unit {
    override fun invoke(item: TagPickerItem) {
        val callbacks = receiver as TagPickerScreenCallbacks
        callbacks.presenter.selectItem(item)
    }
}
