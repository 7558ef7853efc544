/*
 * Loads the referral link through the view model's interactor after suspending, then passes it
 * with the value 28 to the view model's updateState.
 */
package ru.dalretra.mobile.presentation.presenter.referrallink

import kotlinx.coroutines.CoroutineScope
import unnamed.ReferralLinkStateLambda

internal class ReferralLinkViewModelOnCreateClosure(
    private val viewModel: ReferralLinkViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val link = viewModel.interactor.loadReferralLink()
        viewModel.updateState(ReferralLinkStateLambda(link, 28))
    }
}
