package ru.dalretra.mobile.domain.interactor.parenttagpicker

import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem

/**
 * Suspend loader of the tags that can become parents of the given child tag.
 */
interface ParentTagPickerInteractor2 {
    suspend fun loadParentTags(childTag: ChildTag): List<TagPickerItem.TagGroup>
}
