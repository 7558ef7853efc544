/*
 * Wraps a bound function reference as a no-argument callback that hides the keyboard.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.android.presentation.view.theme.ThemeKeyboardHelper

internal class MainActivityHideKeyboardOnBackClosure1x1(
  arity: Int,
  receiver: Any?,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
  /**
   * The cast throws if the receiver bound at construction is not a ThemeKeyboardHelper.
   */
  override fun invoke() {
    (receiver as ThemeKeyboardHelper).hideKeyboard()
  }
}
