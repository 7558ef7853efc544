/*
 * Acts as a no-argument function reference bound to a ReferralLinkPresenter; each call hands the
 * CopiedToClipboard object to the presenter's sideEffects through tryEmit.
 */
package ru.dalretra.mobile.presentation.view.referrallink

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.referrallink.ReferralLinkPresenter
import unnamed.CopiedToClipboard
import unnamed.EventfulPresenter

internal class ReferralLinkScreenReferralLinkDialogClosure1x2x1(
  arity: Int,
  receiver: Any?,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int
) : Function0<Unit>, FunctionReferenceImpl(arity, receiver, owner, name, signature, flags) {
  override fun invoke() {
    // Typed as EventfulPresenter to reach sideEffects; the cast throws if the receiver is not a
    // ReferralLinkPresenter.
    val presenter: EventfulPresenter = this.receiver as ReferralLinkPresenter
    val effect = CopiedToClipboard
    presenter.sideEffects.tryEmit(effect)
  }
}
