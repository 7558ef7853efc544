/*
 * Opens the clicked operation through the view model's router, passing the operation's id and the
 * item's type; the coroutine scope argument is ignored.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import unnamed.OperationItem

internal class BaseTimelineListViewModelOnOperationClickedClosure1x1(
    private val viewModel: BaseTimelineListViewModel,
    private val item: OperationItem,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.router().openOperation(item.operation().id, item.type())
    }
}
