/*
 * Builds a copy template from the first object in a selection. It collects the selected ids for
 * transactions and reminder markers through the interactor's stream, takes the first id found and
 * fetches that one object from the model store. It then copies the object's type, accounts,
 * amounts, tags, merchant, comment and betaId into a CopyTemplate dated by the interactor's date
 * provider. No result, no id, an unsupported model or no stored object each end in a null return.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.ObjectProperty
import ru.dalretra.mobile.domain.model.entity.ReminderMarkerEntity
import ru.dalretra.mobile.domain.model.entity.TransactionEntity
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import unnamed.CopyTemplate
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.Errors
import unnamed.FilterFactory
import unnamed.IdLists
import unnamed.IdSetFilter
import unnamed.IdSets
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import unnamed.LoanFilter
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import unnamed.MerchantInfo
import unnamed.ModelLookup
import unnamed.ModelMapQuery
import unnamed.MonthTagFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter
import unnamed.ReminderTagFilter
import unnamed.Selection
import unnamed.SelectionFilters
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserFilter

internal class BaseTimelineListInteractorGetCopyTemplateForSelectionClosure2(
    private val interactor: BaseTimelineListInteractor,
    private val selection: Selection,
) : suspend (CoroutineScope) -> CopyTemplate? {
    override suspend fun invoke(scope: CoroutineScope): CopyTemplate? {
        val stream = interactor.loadStream()
        // Only these two models are queried, and each gets its own filter built from the same
        // selection.
        val models = arrayOf(Model.TRANSACTION, Model.REMINDER_MARKER)
        val query = ModelMapQuery(
            models.associateWith { model ->
                val filter = SelectionFilters.build(
                    selection,
                    when (model) {
                        // Reminder markers get FilterFactory(17), and every other model gets
                        // FilterFactory(16); here that is only transactions.
                        Model.REMINDER_MARKER -> FilterFactory(17)
                        else -> FilterFactory(16)
                    },
                )
                filter
            },
        )
        // A null collection result means there is nothing to copy. Models whose id list is empty
        // are skipped, so the first map entry that holds an id decides the model.
        val result = stream.collect(query) ?: return null
        // First selected object id of any model
        val (model, objectId) = result.map
            .entries
            .firstNotNullOfOrNull { (model, objectIds) ->
                model to (objectIds.firstOrNull() ?: return@firstNotNullOfOrNull null)
            }
            ?: return null
        val repository = AnalyticsUser(interactor.modelStore)
        // Only ordinals 11 and 13 map to an entity class, and any other model returns null before
        // anything is fetched.
        val entityClass = when (model.ordinal) {
            11 -> ReminderMarkerEntity::class
            13 -> TransactionEntity::class
            else -> return null
        }
        // The filter below is chosen from the Model looked up for the entity class, not from the
        // collected model.
        val entityModel = ModelLookup.modelFor(entityClass.java, Model.Companion)
        // Each handled ordinal wraps the single id in its own filter type. Ordinal 1 uses an id
        // set where the others use an id list.
        val filter: EntityFilter = when (entityModel.ordinal) {
            0 -> AccountFilter(IdLists.of(objectId))
            1 -> IdSetFilter(IdSets.of(objectId))
            4 -> BudgetFilter(IdLists.of(objectId))
            5 -> CategoryFilter(IdLists.of(objectId))
            6 -> LoanFilter(IdLists.of(objectId))
            7 -> ReminderTagFilter(IdLists.of(objectId))
            8 -> MerchantFilter(IdLists.of(objectId))
            9 -> InstrumentFilter(IdLists.of(objectId))
            10 -> MonthTagFilter(IdLists.of(objectId))
            11 -> ReminderMarkerFilter(IdLists.of(objectId))
            12 -> TagFilter(IdLists.of(objectId))
            13 -> TransactionFilter(IdLists.of(objectId))
            14 -> UserFilter(IdLists.of(objectId))
            else -> {
                // Unhandled ordinals are reported before returning null, unlike the silent null
                // returns above.
                Errors.report("could not create filter for model $entityModel")
                return null
            }
        }
        // At most one object is requested
        val transaction = repository.fetch(
            EntityQuery(entityClass, filter, emptySet(), emptyList(), 1),
        ).firstOrNull() as ObjectProperty?
        if (transaction == null) return null
        // Fields are read through ObjectProperty, so the same code serves both entity classes.
        val state = transaction.type
        // The date comes from the provider with a zero-day shift, not from the source object.
        val date = interactor.dateProvider().shiftDays(0)
        val incomeAccountId = transaction.incomeAccount.id
        val outcomeAccountId = transaction.outcomeAccount.id
        val income = transaction.income
        val outcome = transaction.outcome
        // Null tags give an empty set, and collecting the ids into a set drops duplicates.
        val tags = transaction.tags?.map { tag -> tag.id }?.toSet() ?: emptySet()
        // When no merchant info can be derived, a MerchantInfo with a null first argument and an
        // empty second argument is used.
        val merchant = MerchantInfo.from(transaction, null)
            ?: MerchantInfo(null, "")
        val comment = transaction.comment.orEmpty()
        // Only transaction entities carry a betaId, so a reminder marker leaves it null.
        val betaId = (transaction as? TransactionEntity)?.betaId
        return CopyTemplate(
            date,
            state,
            incomeAccountId,
            outcomeAccountId,
            income,
            outcome,
            tags,
            merchant,
            comment,
            betaId,
        )
    }
}
