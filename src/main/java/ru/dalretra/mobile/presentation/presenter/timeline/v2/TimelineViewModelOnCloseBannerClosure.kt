/*
 * Logs a "cancel" action for the guide banner close tap, reading the analytics screen from the
 * bound receiver.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.AnalyticsLogger

internal class TimelineViewModelOnCloseBannerClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {

    override fun invoke() {
        AnalyticsLogger.logEvent(
            "action",
            "cancel",
            (receiver as TimelineViewModel).analyticsScreen,
            "guide_banner_close.tap",
        )
    }
}
