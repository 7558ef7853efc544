package tableview

/**
 * The row and section changes of one list update, for a view to animate; [reloadAll] redraws everything.
 */
class UpdateBatch {
    var animated: Boolean = true
    var reloadAll: Boolean = false
    var scrollToTop: Boolean = false
    var keepPosition: Boolean = false
    var isRefreshing: Boolean = false
    var deleted: MutableList<IndexPath>? = null
    var inserted: MutableList<IndexPath>? = null
    var updated: MutableList<IndexPath>? = null
    var moved: MutableList<IndexPath>? = null
    var deletedSections: MutableList<Int>? = null
    var insertedSections: MutableList<Int>? = null

    fun deleteSections(sections: List<Int>) {
        deletedSections = (deletedSections ?: mutableListOf()).apply { addAll(sections) }
    }

    fun insertSections(sections: List<Int>) {
        insertedSections = (insertedSections ?: mutableListOf()).apply { addAll(sections) }
    }

    fun deleteRows(rows: List<IndexPath>) {
        deleted = (deleted ?: mutableListOf()).apply { addAll(rows) }
    }

    fun insertRows(rows: List<IndexPath>) {
        inserted = (inserted ?: mutableListOf()).apply { addAll(rows) }
    }

    fun updateRows(rows: List<IndexPath>) {
        updated = (updated ?: mutableListOf()).apply { addAll(rows) }
    }

    val isEmpty: Boolean
        get() = !reloadAll && listOf(deleted, inserted, updated, moved, deletedSections, insertedSections).all { it.isNullOrEmpty() }

    fun isChanged(): Boolean = !isEmpty

    fun isFullUpdate(): Boolean = reloadAll

    fun shouldScrollToTop(): Boolean = scrollToTop
}
