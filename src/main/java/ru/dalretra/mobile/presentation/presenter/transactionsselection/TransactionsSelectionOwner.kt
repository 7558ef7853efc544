/*
 * Mixin for screens with selectable transaction lists whose default methods forward each list or
 * toolbar event to the selection delegate. Implementers only supply getSelectionDelegate.
 */
package ru.dalretra.mobile.presentation.presenter.transactionsselection

interface TransactionsSelectionOwner {
    /**
     * Called on every forwarded event, and the delegate keeps the selection-mode flag, so
     * returning a fresh instance each time would lose that state.
     */
    fun getSelectionDelegate(): TransactionsSelectionPresenterDelegate

    fun selectItem(id: String) {
        getSelectionDelegate().selectItem(id)
    }

    fun onItemLongClick(id: String) {
        getSelectionDelegate().onItemLongClick(id)
    }

    fun onItemClick(id: String) {
        getSelectionDelegate().onItemClick(id)
    }

    fun selectAll() {
        getSelectionDelegate().onSelectAll()
    }

    fun cancelSelection() {
        getSelectionDelegate().onCancelSelection()
    }

    fun deleteSelected() {
        getSelectionDelegate().onDeleteSelected()
    }

    fun changeTag(id: String) {
        getSelectionDelegate().selectItem(id)
    }

    fun changeTagForSelected() {
        getSelectionDelegate().onChangeTagForSelected()
    }
}
