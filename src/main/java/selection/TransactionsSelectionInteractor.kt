package selection

/**
 * Selecting transactions in a list and acting on the selection.
 */
interface TransactionsSelectionInteractor {
    suspend fun switchItemSelected(id: String)

    suspend fun clearSelection()

    suspend fun deleteSelectedItems()

    suspend fun selectAll()

    suspend fun isSelectAllAvailable(): Boolean

    suspend fun isMassTagChangeAvailable(): Boolean

    suspend fun getSelectedTransactionIds(): List<String>
}
