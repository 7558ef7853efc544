/*
 * Another item callback with the same path: the receiver is cast to TagPickerScreenCallbacks, and
 * the item goes to presenter.selectItem.
 */
package ru.dalretra.mobile.presentation.view.tagpicker

import unnamed.TagPickerCallbacks
import unnamed.TagPickerItem
import unnamed.TagPickerScreenCallbacks

internal class TagPickerScreenTagPickerScreenClosure5x1x5x1x3(
    private val receiver: TagPickerCallbacks,
) : (TagPickerItem) -> Unit {
    override fun invoke(item: TagPickerItem) {
        val callbacks = receiver as TagPickerScreenCallbacks
        callbacks.presenter.selectItem(item)
    }
}
