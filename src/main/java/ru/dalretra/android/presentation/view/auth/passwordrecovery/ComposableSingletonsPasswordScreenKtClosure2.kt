/*
 * Supplies a composable that renders a material3 Snackbar holding only the message text of the
 * given SnackbarData, coloured ZenColor.divider, the same as snackbarLambda.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.dalretra.android.presentation.view.theme.ZenColor

// Snackbar showing the message of the password screen
internal object ComposableSingletonsPasswordScreenKtClosure2 : @Composable (SnackbarData) -> Unit {
  @Composable
  override fun invoke(data: SnackbarData) {
      Snackbar(content = {
          Text(text = data.visuals.message, color = ZenColor.divider)
      })
  }
}
