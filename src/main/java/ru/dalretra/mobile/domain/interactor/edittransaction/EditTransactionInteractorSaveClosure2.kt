/*
 * Saves the form data as a new or existing transaction or reminder marker. It first resolves tags
 * and the merchant through one AnalyticsUser over the interactor's store. When data has no id, it
 * creates either a Reminder2 marker or a new Transaction2, choosing by operationKind or by a
 * future date; a new transaction can also get a marker. When data has an id, it updates the
 * matching Transaction2, or else the reminder of a Reminder3, or else a Reminder2. Every change is
 * committed by one save at the end, and only a newly inserted transaction posts an INSERTED event.
 */
package ru.dalretra.mobile.domain.interactor.edittransaction

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.eventbus.EditEvent
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Reminder2
import ru.dalretra.mobile.domain.model.entity.Reminder3
import ru.dalretra.mobile.domain.model.entity.Transaction2
import unnamed.AnalyticsUser
import unnamed.EntityEditEvent
import unnamed.EntityQuery
import unnamed.IdQuery
import unnamed.Merchant2
import unnamed.SplitItemDraft
import unnamed.TagEntity
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import unnamed.TransactionSaveData
import ru.dalretra.mobile.platform.UuidGenerator

internal class EditTransactionInteractorSaveClosure2(
    private val interactor: EditTransactionInteractor,
    private val data: TransactionSaveData,
    private val splitItems: List<SplitItemDraft>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val analytics = AnalyticsUser(interactor.store)
        // Tags are fetched in one query keyed by id and then put back in data.items order,
        // dropping ids with no stored entity; for example, items [b, a] where only a exists give
        // [a]. An empty item list gives null rather than an empty list.
        val tags = data.items
            .takeIf { it.isNotEmpty() }
            ?.map { it.id }
            ?.let { ids ->
                analytics.fetch(EntityQuery(TagEntity::class, TagFilter(ids), emptySet(), emptyList(), 0))
                    .associateBy { it.id }
            }
            ?.let { tagsMap -> data.items.mapNotNull { tagsMap[it.id] } }
        // Null when data has no merchant or when no stored merchant has that id.
        val merchant = data.merchant?.id?.let { analytics.findById<Merchant2>(it) }
        val effectiveId = data.id
        val flags = data.flags
        val splitItems = splitItems
        // Set only when a new transaction is created, and it decides whether an event is posted
        // after the save.
        var insertedTransactionId: String? = null
        if (effectiveId == null) {
            val createReminderMarker = when (interactor.operationKind) {
                OperationObjectKind.REMINDER_MARKER -> true
                OperationObjectKind.TRANSACTION -> false
                // Without an explicit kind, a date after today means a planned operation
                null -> data.date.startOfDay(0) > interactor.today.startOfDay(0)
            }
            if (createReminderMarker) {
                val marker = analytics.createObject(
                    IdQuery(UuidGenerator.random().toString(), Model.of(Reminder2::class))
                ) as Reminder2
                interactor.saveReminderMarker(marker, data, tags, merchant)
            } else {
                val transaction = analytics.createObject(
                    IdQuery(UuidGenerator.random().toString(), Model.of(Transaction2::class))
                ) as Transaction2
                // The id is read from the created object so it can be passed to the source linker
                // and to the event.
                insertedTransactionId = transaction.id
                interactor.saveTransaction(analytics, transaction, data, splitItems, tags, merchant)
                // The link is made after saveTransaction, so it points at a transaction that
                // already holds the form data.
                interactor.sourceId?.let { interactor.sourceLinker.link(analytics, it, insertedTransactionId) }
                if (flags.notifyReminder) {
                    val marker = analytics.createObject(
                        IdQuery(UuidGenerator.random().toString(), Model.of(Reminder2::class))
                    ) as Reminder2
                    interactor.saveReminderMarker(marker, data, tags, merchant)
                }
            }
        } else {
            // For an existing id, a transaction is tried first; the reminder lookups below run
            // only when none is found.
            val transaction = analytics.findById<Transaction2>(effectiveId)
            if (transaction != null) {
                // Called with true on the existing transaction before it is saved again with the
                // new data.
                interactor.markDeleted(transaction, true)
                interactor.saveTransaction(analytics, transaction, data, splitItems, tags, merchant)
                if (flags.notifyReminder) {
                    val marker = analytics.createObject(
                        IdQuery(UuidGenerator.random().toString(), Model.of(Reminder2::class))
                    ) as Reminder2
                    interactor.saveReminderMarker(marker, data, tags, merchant)
                }
                interactor.sourceId?.let { interactor.sourceLinker.link(analytics, it, transaction.id) }
            } else {
                // Because of the elvis chain, a Reminder3 whose reminder is null also falls
                // through to the Reminder2 lookup. If neither exists, the whole save fails before
                // anything is committed.
                val reminderMarker = analytics.findById<Reminder3>(effectiveId)
                    ?.reminder
                    ?: analytics.findById<Reminder2>(effectiveId)
                    ?: throw IllegalStateException("No Transaction, ReminderMarker or Reminder found with id=$effectiveId")
                interactor.saveReminderMarker(reminderMarker, data, tags, merchant)
            }
        }
        // One save commits every object created or changed above, and the event is posted only
        // after it.
        analytics.save()
        // Edits of existing records and reminder-only creates post no event here.
        if (insertedTransactionId != null) {
            interactor.eventBus.post(
                EntityEditEvent(IdQuery(insertedTransactionId, Model.TRANSACTION), EditEvent.State.INSERTED)
            )
        }
    }
}
