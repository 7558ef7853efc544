/*
 * Works as a no-argument function reference bound to a ReferralLinkPresenter; each invocation
 * builds a ReferralLinkPresenterCallback around that presenter and gives it to copyLink.
 */
package ru.dalretra.mobile.presentation.view.referrallink

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.referrallink.ReferralLinkPresenter
import ru.dalretra.mobile.presentation.presenter.referrallink.ReferralLinkPresenterCallback

internal class ReferralLinkScreenReferralLinkScreenClosure1x1(
  arity: Int,
  receiver: Any?,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int
) : Function0<Unit>, FunctionReferenceImpl(arity, receiver, owner, name, signature, flags) {
  override fun invoke() {
    // Throws ClassCastException if the bound receiver is not a ReferralLinkPresenter.
    val presenter = this.receiver as ReferralLinkPresenter
    val callback = ReferralLinkPresenterCallback(presenter)
    presenter.copyLink(callback)
  }
}
