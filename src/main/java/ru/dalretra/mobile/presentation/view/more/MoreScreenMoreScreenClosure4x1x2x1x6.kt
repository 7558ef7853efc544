/*
 * Guide-link callback that records an analytics event, then opens the guide through the
 * presenter's router.
 */
package ru.dalretra.mobile.presentation.view.more

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MoreScreenMoreScreenClosure4x1x2x1x6(
    arity: Int,
    receiver: Any?,
    owner: java.lang.Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    override fun invoke() {
        val presenter = (this.receiver as MoreScreenHost).presenter
        // The event is logged with no parameters before navigation starts, so the tap is recorded
        // first.
        presenter.analytics.logEvent("guide_more_link.tap", null)
        presenter.router.guide.open()
    }
}
