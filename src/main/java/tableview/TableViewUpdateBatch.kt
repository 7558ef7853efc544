/*
 * Groups the row and section changes for a single table view update, together with flags for
 * animation and a full reload.
 */
package tableview

data class TableViewUpdateBatch(var animation: Boolean = false,
                  var reload: Boolean = false,
                  var updateRows: ArrayList<IndexPath>? = null,
                  var insertRows: ArrayList<IndexPath>? = null,
                  var deleteRows: ArrayList<IndexPath>? = null,
                  var insertSections: ArrayList<Int>? = null,
                  var deleteSections: ArrayList<Int>? = null) {
    fun withAnimation(): TableViewUpdateBatch {
        // The copy shares the same list objects rather than copying them.
        return TableViewUpdateBatch(true, reload, updateRows, insertRows, deleteRows, insertSections, deleteSections)
    }

    val isEmpty: Boolean
        get() {
            // A reload counts as a change even when every list is null or empty.
            if (reload) {
                return false
            }
            // Null and empty lists both count as having no changes.
            return listOf<Collection<*>?>(updateRows, insertRows, deleteRows, insertSections, deleteSections)
                .all { it == null || it.isEmpty() }
        }
    val hasChanges: Boolean
        get() = !isEmpty
}
