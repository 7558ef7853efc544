package ru.dalretra.mobile.presentation.view.referrallink

import unnamed.CopiedToClipboard

// Passes on only the side effects of type CopiedToClipboard.
class ReferralLinkScreenReferralLinkDialogInlinedOnSideEffectWithLifecycleClosure(
    private val sideEffect: suspend (@ParameterName(name = "effect") CopiedToClipboard) -> Unit
) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        // Any other effect type is dropped silently, so a new effect kind needs its own handler or
        // it never reaches the UI.
        if (value is CopiedToClipboard) {
            sideEffect(value)
        }
    }
}
