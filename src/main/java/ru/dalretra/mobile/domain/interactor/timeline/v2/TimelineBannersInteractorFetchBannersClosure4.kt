/*
 * A flow body that queries banners for the interactor's current date and user, converts the result
 * with toBanners, and emits the item list once.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.flow.FlowCollector

internal class TimelineBannersInteractorFetchBannersClosure4(
    private val interactor: TimelineBannersInteractor
) : suspend (FlowCollector<List<*>>) -> Unit {
    override suspend fun invoke(flowCollector: FlowCollector<List<*>>) {
        val deps = interactor.dependencies
        val date = interactor.dateProvider()
        val analyticsUser = deps.userProvider.get()
        val bv = deps.toBanners(deps.query(date, analyticsUser), analyticsUser)
        // A null conversion still emits, as an empty list, so collectors always receive one value.
        val banners = bv?.items ?: emptyList()
        flowCollector.emit(banners)
    }
}
