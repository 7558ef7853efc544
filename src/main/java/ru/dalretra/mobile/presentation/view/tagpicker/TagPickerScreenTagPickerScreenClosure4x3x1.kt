/*
 * Moves a tag to a new position after a reorder gesture and keeps two orders in step: the items
 * shown in the view state and the presenter's orderedIds list. The shown list is swapped first,
 * then the id list is changed and refresh is called.
 */
package ru.dalretra.mobile.presentation.view.tagpicker

import unnamed.TagPickerCallbacks
import unnamed.TagPickerItem
import unnamed.TagPickerScreenCallbacks

internal class TagPickerScreenTagPickerScreenClosure4x3x1(
    private val receiver: TagPickerCallbacks,
) : (TagPickerItem, Int) -> Unit {
    override fun invoke(item: TagPickerItem, index: Int) {
        val callbacks = receiver as TagPickerScreenCallbacks
        val presenter = callbacks.presenter
        // Only tags with a non-null id can move. Any other item returns without changing anything.
        val to = item as? TagPickerItem.Tag ?: return
        val itemId = to.id ?: return
        // This is -1 when there is no state or the item is not shown, and -1 skips the visual
        // swap.
        val fromViewState = presenter.state.value?.items?.indexOf(item) ?: -1
        if (fromViewState >= 0 && index != fromViewState) {
            val vs = presenter.state.value
            val newVs =
                vs?.let { state ->
                    // The displayed items swap places with the one at the target index
                    val newItems = state.items.toMutableList()
                    val swapped = newItems[fromViewState]
                    newItems[fromViewState] = newItems[index]
                    newItems[index] = swapped
                    state.copy(items = newItems)
                }
            presenter.updateState(newVs)
        }
        // An id missing from orderedIds gives -1 here. The remove then does nothing, and the add
        // inserts the id.
        val from = presenter.orderedIds.indexOf(itemId)
        if (from != index) {
            presenter.orderedIds.remove(itemId)
            // The index is clamped against the list after removal. For example, index 5 in a list
            // left with 3 ids inserts at position 3, the end.
            presenter.orderedIds.add(index.coerceIn(0, presenter.orderedIds.size), itemId)
            presenter.refresh()
        }
    }
}
