package ru.dalretra.mobile.presentation.presenter.parenttagpicker

import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem

/**
 * What the parent tag picker shows: the tags that may be the parent, the current one selected.
 */
typealias ParentTagPickerState = List<TagPickerItem.TagGroup>
