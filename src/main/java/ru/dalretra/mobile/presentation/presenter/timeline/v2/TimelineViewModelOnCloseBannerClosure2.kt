/*
 * Handles the hide-until-tomorrow choice for the guide banner: it logs a "hide1d" action, then
 * launches the wizard tutorial banner hide in the view model's scope.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch
import unnamed.AnalyticsLogger

internal class TimelineViewModelOnCloseBannerClosure2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {

    fun hideUntilTomorrow() {
        val viewModel = receiver as TimelineViewModel
        AnalyticsLogger.logEvent("action", "hide1d", viewModel.analyticsScreen, "guide_banner_close.tap")
        // The hide runs as its own coroutine, so invoke returns before it finishes, and the event
        // is already logged.
        viewModel.scope.launch {
            viewModel.balanceDiffInteractor.hideWizardTutorialBannerUntilTomorrow()
        }
    }

    override fun invoke() {
        hideUntilTomorrow()
    }
}
