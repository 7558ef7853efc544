/*
 * Accepts Decimal values through invoke and onValueChange, and ignores each one.
 */
package ru.dalretra.android.presentation.view.theme

import ru.dalretra.mobile.platform.Decimal

internal class TextFieldsOnValueChange3 : Function1<Decimal, Unit> {
  fun onValueChange(it: Decimal) {
  }

  override operator fun invoke(it: Decimal) = onValueChange(it)
}
