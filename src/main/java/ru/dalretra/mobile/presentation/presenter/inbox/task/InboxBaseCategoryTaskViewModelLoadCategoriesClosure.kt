/*
 * Suspending callback that fetches categories by id, turns each into a candidate item with a tag
 * icon, and passes the list to the view model.
 */
package ru.dalretra.mobile.presentation.presenter.inbox.task

import kotlinx.coroutines.CoroutineScope
import unnamed.CandidateIcon
import unnamed.CandidateItem

internal class InboxBaseCategoryTaskViewModelLoadCategoriesClosure(
    private val viewModel: InboxBaseCategoryTaskViewModel,
    private val categoryIds: List<String>,
    private val expectedCandidateIndex: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val tags = viewModel.fetchCategories(categoryIds)
        val candidates = tags.map { tag ->
            CandidateItem(
                id = tag.id,
                title = tag.title,
                color = tag.color,
                icon = CandidateIcon.Tag(tag.iconName, tag.title, null),
            )
        }
        // The list keeps the fetched order, and expectedCandidateIndex is passed along with it
        // unchanged.
        viewModel.setCandidates(expectedCandidateIndex, candidates)
    }
}
