/*
 * Coroutine body that asks the balance-diff interactor to hide the banner with the captured id.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import kotlinx.coroutines.CoroutineScope

internal class TimelineViewModelOnCloseBannerClosure4(
    private val viewModel: TimelineViewModel,
    private val id: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.balanceDiffInteractor.hideBanner(id)
    }
}
