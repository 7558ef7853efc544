/*
 * Suggests tags for a draft transaction built from the save data. For a split, the draft's tag is
 * cleared first. The service's suggested ids plus the interactor's extra ids are fetched in one
 * query and turned into SplitItems in that order. Ids with no stored entity are skipped.
 */
package ru.dalretra.mobile.domain.interactor.edittransaction

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.EntityQuery
import unnamed.SplitItem
import unnamed.TagEntity
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import unnamed.TransactionSaveData

internal class EditTransactionInteractorSuggestTagsClosure2(
    private val interactor: EditTransactionInteractor,
    private val data: TransactionSaveData,
    private val isSplit: Boolean
) : suspend (CoroutineScope) -> List<SplitItem> {
    override suspend fun invoke(scope: CoroutineScope): List<SplitItem> {
        val analytics = AnalyticsUser(interactor.store)
        val transaction = interactor.createTransactionDraft(data).let {
            if (isSplit) it.copy(tag = null) else it
        }
        val tags = interactor.tagSuggestionService.suggestTagIds(transaction, false)
            .plus(interactor.extraTagIds)
        // An empty id list returns at once without running the fetch.
        if (tags.isEmpty()) return emptyList()
        val tagEntities = analytics.fetch(
            EntityQuery(TagEntity::class, TagFilter(tags), emptySet(), emptyList(), 0)
        ).associateBy { it.id }
        // Output follows the order of tags. An id that appears twice, such as an extra id that was
        // also suggested, gives two items.
        return tags.mapNotNull { id -> tagEntities[id]?.let { interactor.toSplitItem(it, false) } }
    }
}
