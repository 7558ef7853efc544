/*
 * Renders the snackbar slot of the deletion confirmation screen as a plain Snackbar with one line
 * of text, reading from the captured SnackbarHostState.
 */
package ru.dalretra.android.presentation.view.userdeletion

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class UserDeletionConfirmationScreenUserDeletionConfirmationScreenClosure1x1(
  private val snackbarHostState: SnackbarHostState,
) : @Composable (SnackbarData) -> Unit {
  @Composable
  override fun invoke(it: SnackbarData) {
    // Shows the message of the host state's current snackbar, not of the passed one
    val snackbarData: SnackbarData? = snackbarHostState.currentSnackbarData
    // When no snackbar is showing, nothing is emitted and the slot stays empty.
    if (snackbarData != null) {
      Snackbar {
        Text(snackbarData.visuals.message)
      }
    }
  }
}
