/*
 * Back-action callback that treats its receiver as TagPickerScreenCallbacks and calls onBack on
 * it. Any other receiver type makes the cast throw.
 */
package ru.dalretra.mobile.presentation.view.tagpicker

import unnamed.TagPickerCallbacks
import unnamed.TagPickerScreenCallbacks

internal class TagPickerScreenTagPickerScreenClosure3x1x1(
    private val receiver: TagPickerCallbacks,
) : () -> Unit {
    override fun invoke() {
        (receiver as TagPickerScreenCallbacks).onBack()
    }
}
