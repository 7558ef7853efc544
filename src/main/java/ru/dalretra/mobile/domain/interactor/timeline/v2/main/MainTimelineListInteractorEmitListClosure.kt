/*
 * Each invocation passes the filter selected at call time, not at construction, to the
 * interactor's emitter.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2.main

internal class MainTimelineListInteractorEmitListClosure(
    private val interactor: MainTimelineListInteractor,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? = interactor.emitter(interactor.selectedFilter.value)
}
