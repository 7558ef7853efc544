/*
 * Lays out the user deletion confirmation screen as a vertically scrolling column of header,
 * account info, features and a consent checkbox, with the cancel and confirm buttons pinned over
 * its bottom edge. The screen only reads the confirmation state, and every user choice goes back
 * as a UserDeletionAction through onEvent.
 */
package ru.dalretra.android.presentation.view.userdeletion

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.dalretra.android.presentation.view.theme.ZenButtonBlurLayout
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState

internal class UserDeletionConfirmationScreenUserDeletionConfirmationScreenClosure2x1(
  private val uiState: UserDeletionState.ConfirmationState,
  private val onEvent: (UserDeletionAction) -> Unit,
  private val dirty: Int,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Box lets the button layout overlap the scrolling column instead of following it.
    Box(modifier = Modifier.fillMaxSize()) {
      Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Header(Modifier.fillMaxWidth())
        UserInfo(
          uiState.account,
          Modifier.padding(start = 24.dp, top = 32.dp, end = 24.dp).fillMaxWidth(),
        )
        Features(Modifier.padding(start = 22.dp, top = 30.dp, end = 16.dp).fillMaxWidth())
        val consent = uiState.consent
        // Any error in the state, not just one about consent, marks the consent row as in error.
        val hasError = (uiState.error != null)
        // Each toggle is forwarded as OnConsentCheckedChange carrying the new checked value.
        Consent(
          consent,
          hasError,
          Modifier.padding(start = 22.dp, top = 32.dp, end = 16.dp),
          { checked: Boolean -> onEvent(UserDeletionAction.OnConsentCheckedChange(checked)) },
        )
        // Keeps the end of the list clear of the bottom button layout
        Spacer(Modifier.height(178.dp))
      }
      ZenButtonBlurLayout(Modifier.align(Alignment.BottomCenter)) {
        // By position, the first lambda sends CancelDeletion and the second sends ConfirmDeletion.
        Buttons(
          { onEvent(UserDeletionAction.CancelDeletion.INSTANCE) },
          { onEvent(UserDeletionAction.ConfirmDeletion.INSTANCE) },
        )
      }
    }
  }
}
