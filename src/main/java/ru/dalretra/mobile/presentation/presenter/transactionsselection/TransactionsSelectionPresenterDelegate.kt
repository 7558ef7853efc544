/*
 * Tracks whether the list is in selection mode and turns clicks and bulk actions into interactor
 * calls, reporting selected count, mass-tag availability and progress to an optional view. Each
 * state-changing path launches a coroutine in the supplied scope, runs the interactor operation,
 * re-reads the selected ids and leaves selection mode when none remain. The flag is read at call
 * time but often cleared inside coroutines, so clicks toggle items only after selectItem or
 * onSelectAll has entered the mode.
 */
package ru.dalretra.mobile.presentation.presenter.transactionsselection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import selection.TransactionsSelectionInteractor

class TransactionsSelectionPresenterDelegate(
    private val view: TransactionsSelectionView?,
    private val interactor: TransactionsSelectionInteractor,
    private val scope: CoroutineScope
) {
    /**
     * Set synchronously by selectItem and onSelectAll; cleared inside coroutines when the selected
     * count reaches zero or after cancel or delete.
     */
    private var selecting: Boolean = false

    fun selectItem(id: String) {
        if (!selecting) {
            selecting = true
        }

        onItemSelected(id)
    }

    fun onItemLongClick(id: String) {
        // Outside selection mode neither click kind toggles an item; only selectItem or
        // onSelectAll enters the mode.
        if (selecting) {
            onItemSelected(id)
        } else {
            view?.showError(id)
        }
    }

    fun onItemClick(id: String) {
        if (selecting) {
            onItemSelected(id)
        } else {
            view?.showMessage(id)
        }
    }

    fun onSelectAll() {
        if (!selecting) {
            selecting = true
        }

        scope.launch {
            interactor.selectAll()
            val selectedCount = interactor.getSelectedTransactionIds().size
            // Checking selecting avoids repeating the reset; e.g. select-all yielding 0 ids leaves
            // the mode and reports (0, false) once.
            if (selectedCount == 0 && selecting) {
                selecting = false
                view?.updateItemSelection(0, false)
            } else if (selectedCount > 0) {
                view?.updateItemSelection(selectedCount, interactor.isMassTagChangeAvailable())
            }
            // Runs after either branch, so progress is shown whenever select-all is currently
            // unavailable.
            view?.showProgress(!interactor.isSelectAllAvailable())
        }
    }

    fun onCancelSelection() {
        if (selecting) {
            scope.launch {
                interactor.clearSelection()
                selecting = false
                view?.updateItemSelection(0, false)
                view?.showProgress(!interactor.isSelectAllAvailable())
            }
        }
    }

    fun onDeleteSelected() {
        if (selecting) {
            scope.launch {
                interactor.deleteSelectedItems()
                selecting = false
                view?.updateItemSelection(0, false)
                view?.showProgress(!interactor.isSelectAllAvailable())
            }
        }
    }

    fun onChangeTagForSelected() {
        if (selecting) {
            scope.launch {
                // An empty id list becomes null, so asking to change tags with nothing selected
                // exits selection mode instead of showing an empty set.
                val tags = interactor.getSelectedTransactionIds().toSet().takeIf { it.isNotEmpty() }
                if (tags == null) {
                    selecting = false
                    view?.updateItemSelection(0, false)
                    view?.showProgress(!interactor.isSelectAllAvailable())
                } else {
                    view?.showSelection(tags)
                }
            }
        }
    }

    // Leaves selection mode once the last selected item is deselected
    private fun onItemSelected(id: String) {
        // Example: with only "a" selected, toggling "a" gives count 0, so the mode ends and the
        // view gets (0, false); toggling "b" gives count 2 plus the current mass-tag availability.
        scope.launch {
            interactor.switchItemSelected(id)
            val selectedCount = interactor.getSelectedTransactionIds().size
            if (selectedCount == 0 && selecting) {
                selecting = false
                view?.updateItemSelection(0, false)
            } else if (selectedCount > 0) {
                view?.updateItemSelection(selectedCount, interactor.isMassTagChangeAvailable())
            }

            view?.showProgress(!interactor.isSelectAllAvailable())
        }
    }
}
