/*
 * Zero-argument function reference bound to a Navigator. Each invocation opens the add-cashback
 * icon-picker route with options 12 and reads nothing but its bound receiver.
 */
package ru.dalretra.mobile.presentation.view.cashback

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.IconPickerRoute
import unnamed.NavigationOptions
import unnamed.Navigator

internal class CashbackNavigationAddCashbackClosure1x1x1(
  arity: Int,
  receiver: Any?,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
  override fun invoke() {
    // A receiver that is not a Navigator makes this cast throw ClassCastException.
    with(receiver as Navigator) {
      navigate(IconPickerRoute.AddCashback, NavigationOptions(12))
    }
  }
}
