/*
 * Bundles the inserted, updated and deleted objects of one timeline change, with their combined
 * set.
 */
package app.changes

import ru.dalretra.mobile.domain.model.ManagedObjectId as TransactionViewModel

class ChangeSet(
        inserted: List<TransactionViewModel>,
        updated: List<TransactionViewModel>,
        deleted: List<TransactionViewModel>
) : TimelineChange() {
    val inserted = inserted.toList()
    val updated = updated.toList()
    val deleted = deleted.toList()
    /**
     * An object found in more than one list appears once here.
     */
    val all: Set<TransactionViewModel> = (inserted union updated) union deleted
}
