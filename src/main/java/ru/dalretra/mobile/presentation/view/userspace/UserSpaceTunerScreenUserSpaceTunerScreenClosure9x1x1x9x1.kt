package ru.dalretra.mobile.presentation.view.userspace

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.AutoScrapeAction
import unnamed.AutoScrapeCallback
import unnamed.SelectionWrapper
import unnamed.UserSpaceTunerHolder

/** Bound function reference; hands the presenter's selection to the navigator when a result is present. */
internal class UserSpaceTunerScreenUserSpaceTunerScreenClosure9x1x1x9x1(arity: Int, receiver: Any?, owner: Class<*>, name: String, sig: String, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, sig, flags), Function0<Unit> {
    /**
     * The cast assumes the bound receiver is a UserSpaceTunerHolder; any other receiver throws
     * ClassCastException when invoked.
     */
    override fun invoke() {
        with((receiver as UserSpaceTunerHolder).presenter) {
            // With no result nothing is executed. Action and callback both carry 21, and the
            // selection is read at call time, not when bound.
            result?.let { it.wrapper.navigator.execute(AutoScrapeAction(SelectionWrapper(selection), 21), AutoScrapeCallback(21)) }
        }
    }
}
