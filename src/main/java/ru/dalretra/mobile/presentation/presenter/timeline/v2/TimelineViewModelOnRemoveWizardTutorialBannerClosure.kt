/*
 * Dismisses the wizard tutorial banner as a suspending block by handing its key to the
 * balance-diff interactor.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import kotlinx.coroutines.CoroutineScope

internal class TimelineViewModelOnRemoveWizardTutorialBannerClosure(
    private val viewModel: TimelineViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.balanceDiffInteractor.dismiss("WIZARD_TUTORIAL")
    }
}
