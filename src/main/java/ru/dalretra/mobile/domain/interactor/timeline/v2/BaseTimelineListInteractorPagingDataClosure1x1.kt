/*
 * Loads one page from the request's state for the request's date and passes along its callback.
 * The flow collector it receives is not used.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.flow.FlowCollector
import unnamed.PagingRequest

internal class BaseTimelineListInteractorPagingDataClosure1x1(
    private val request: PagingRequest,
) : suspend (FlowCollector<*>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>) {
        request.state.loadPage(request.date, request.callback)
    }
}
