/*
 * Marks the objects of a selection with one collection on the interactor's stream and returns the
 * count from the result. The collection runs against a repository over the interactor's model
 * store, and that repository is released when collection ends.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.ChangeCallback
import unnamed.Selection
import unnamed.SelectionMarkQuery
import unnamed.SelectionSource

internal class BaseTimelineListInteractorMarkSelectionAsReadClosure2(
    private val interactor: BaseTimelineListInteractor,
    private val selection: Selection,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        val repository = AnalyticsUser(interactor.modelStore)
        val result = try {
            val stream = interactor.loadStream()
            // The query pairs the selection with a source over that repository and two change
            // callbacks, built with 6 and 7.
            stream.collect(
                SelectionMarkQuery(
                    selection,
                    SelectionSource(repository, 0),
                    ChangeCallback(6),
                    ChangeCallback(7),
                ),
            )
        } finally {
            // The repository is released after collection, even when collection fails.
            repository.release()
        }
        // A null result counts as zero.
        return result?.count ?: 0
    }
}
