/*
 * Holds five composable lambdas as object fields, so each lambda is created once and reused. Two
 * emit a message text with an error or success icon inside a column, and three render the recovery
 * screens with fixed sample inputs.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R

// Shared composable lambdas for the password recovery screens.
internal object ComposableSingletons {
  public val lambda1: @Composable ColumnScope.() -> Unit = {
    AppText(
      stringResource(R.string.password_recover_error),
      null,
      icon(SuggestionMessageType.ERROR))
  }

  public val lambda2: @Composable ColumnScope.() -> Unit = {
    AppText(
      stringResource(R.string.password_recover_info),
      null,
      icon(SuggestionMessageType.SUCCESS))
  }

  /**
   * remember keeps the same true-valued state across recompositions, so the flag handed to the
   * screen is not recreated on every redraw.
   */
  public val lambda3: @Composable () -> Unit = {
    ResetAccessScreen(remember { mutableStateOf(true) })
  }

  /**
   * This is the same screen as the previous lambda, with an error message passed through the named
   * error parameter.
   */
  public val lambda4: @Composable () -> Unit = {
    ResetAccessScreen(remember { mutableStateOf(true) }, error = "Invalid email")
  }

  public val lambda5: @Composable () -> Unit = {
    EmailSentScreen("user@mail.example", remember { mutableStateOf(true) })
  }
}
