/*
 * Wraps each incoming message string in a TextMessage and passes it to the view model to show.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import unnamed.TextMessage

internal class BaseTimelineListViewModelSubscribeToMessagesClosure(
    private val viewModel: BaseTimelineListViewModel
) : suspend (String) -> Unit {

    override suspend fun invoke(message: String) {
        viewModel.showMessage(TextMessage(message))
    }
}
