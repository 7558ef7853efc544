/*
 * Zero-argument function reference bound to a Navigator. Calling it opens the cashback
 * pay-assistant icon-picker route with options 16 and uses no state besides the receiver.
 */
package ru.dalretra.mobile.presentation.view.cashback

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.IconPickerRoute
import unnamed.NavigationOptions
import unnamed.Navigator

internal class CashbackNavigationCashbackPayAssistantClosure1x1x1(
  arity: Int,
  receiver: Any?,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
  override fun invoke() {
    // The bound receiver must be a Navigator; any other type makes this cast throw
    // ClassCastException.
    with(receiver as Navigator) {
      navigate(IconPickerRoute.CashbackPayAssistant, NavigationOptions(16))
    }
  }
}
