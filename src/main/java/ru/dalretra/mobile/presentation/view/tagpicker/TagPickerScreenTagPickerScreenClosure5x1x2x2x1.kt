/*
 * Handles a tab tap. It stores the chosen type as selectedTab, rebuilds the tab list with
 * isSelected set by type match, then refreshes the presenter. The tabs keep their order, types and
 * titles.
 */
package ru.dalretra.mobile.presentation.view.tagpicker

import ru.dalretra.mobile.presentation.presenter.tagpicker.TagPickerViewState
import unnamed.TabItem
import unnamed.TagPickerCallbacks
import unnamed.TagPickerScreenCallbacks

internal class TagPickerScreenTagPickerScreenClosure5x1x2x2x1(
    private val receiver: TagPickerCallbacks,
) : (TagPickerViewState.TabType) -> Unit {
    override fun invoke(type: TagPickerViewState.TabType) {
        val callbacks = receiver as TagPickerScreenCallbacks
        val presenter = callbacks.presenter
        presenter.selectedTab = type
        // A new list replaces the old one. If several tabs share the chosen type, all of them are
        // marked selected.
        presenter.tabs =
            presenter.tabs.map { tab ->
                TabItem(
                    type = tab.type,
                    title = tab.title,
                    isSelected = tab.type == type,
                )
            }
        presenter.refresh()
    }
}
