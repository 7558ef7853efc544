/*
 * Handles the remove choice for the guide banner: it logs a "close" action, then launches the
 * removal closure in the view model's scope.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch
import unnamed.AnalyticsLogger

internal class TimelineViewModelOnCloseBannerClosure3(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {

    fun removeBanner() {
        val viewModel = receiver as TimelineViewModel
        AnalyticsLogger.logEvent("action", "close", viewModel.analyticsScreen, "guide_banner_close.tap")
        // Removal runs as a separate coroutine, so invoke returns at once; the block gets the same
        // view model.
        viewModel.scope.launch(block = TimelineViewModelOnRemoveWizardTutorialBannerClosure(viewModel))
    }

    override fun invoke() {
        removeBanner()
    }
}
