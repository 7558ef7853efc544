/*
 * Zero-argument function reference that casts its bound receiver to SyncSettingsRouter and routes
 * it to the search action.
 */
package ru.dalretra.mobile.presentation.view.timeline.v2

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Action
import unnamed.RouteOptions
import unnamed.SyncSettingsRouter

internal class TimelineNavigationTimelineSearchClosure1x2x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * If the receiver is not a SyncSettingsRouter, the cast fails every time this is called.
     */
    override fun invoke() {
        (receiver as SyncSettingsRouter).withAction(Action.SEARCH, RouteOptions(4))
    }
}
