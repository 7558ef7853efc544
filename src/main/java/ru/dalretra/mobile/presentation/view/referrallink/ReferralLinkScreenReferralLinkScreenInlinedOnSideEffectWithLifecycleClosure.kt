package ru.dalretra.mobile.presentation.view.referrallink

import unnamed.CopiedToClipboard

// Passes on only the side effects of type CopiedToClipboard.
class ReferralLinkScreenReferralLinkScreenInlinedOnSideEffectWithLifecycleClosure(
  private val sideEffect: suspend (@ParameterName(name = "effect") CopiedToClipboard) -> Unit
) : suspend (Any?) -> Unit {
  override suspend fun invoke(value: Any?) {
    // Non-CopiedToClipboard values are ignored here, the same filter as the dialog version.
    if (value is CopiedToClipboard) {
      sideEffect(value)
    }
  }
}
