/*
 * Describes the two row kinds of a tag picker, a single tag and a tag group, each with display
 * fields and mutable selection state.
 */
package ru.dalretra.mobile.domain.interactor.tagpicker

sealed class TagPickerItem {
    data class Tag(
        val id: String,
        val title: String?,
        val icon: String? = null,
        val color: Long? = null,
        val parent: String? = null,
        var selected: Boolean = false,
        val isParent: Boolean = false
    ) : TagPickerItem() {
        /**
         * A tag without a parent is keyed by its own id, so it shares one key with its children.
         */
        val parentKey = parent ?: id
    }

    data class TagGroup(
        val id: String,
        val title: String,
        val icon: String? = null,
        val color: Long? = null,
        var selected: Boolean = false,
        var suggested: Boolean = false,
        var isParent: Boolean = false,
        var selectedChildrenCount: Int = 0
    ) : TagPickerItem() {
        val isSelected: Boolean get() = selected
    }
}
