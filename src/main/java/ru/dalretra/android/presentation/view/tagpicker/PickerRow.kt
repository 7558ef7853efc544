/*
 * Defines two kinds of rows for a picker list, each with a fixed type number: 0 for tag-group rows
 * and 1 for tag rows.
 */
package ru.dalretra.android.presentation.view.tagpicker

import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem

sealed class PickerRow(open val type: Int) {
    data class TagGroupsRow(val tags: MutableList<TagPickerItem.TagGroup>) : PickerRow(0)
    data class TagsRow(val tags: List<TagPickerItem>, val groupId: String) : PickerRow(1)
}
