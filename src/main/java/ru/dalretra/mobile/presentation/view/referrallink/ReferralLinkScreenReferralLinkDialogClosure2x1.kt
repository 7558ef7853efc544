/*
 * Shows the captured message in the given snackbar host whenever a CopiedToClipboard effect
 * arrives, ignoring the effect's value.
 */
package ru.dalretra.mobile.presentation.view.referrallink

import androidx.compose.material3.SnackbarHostState
import unnamed.CopiedToClipboard

internal class ReferralLinkScreenReferralLinkDialogClosure2x1(
  private val snackbarHostState: SnackbarHostState,
  private val copiedToClipboardMessage: String
) : suspend (CopiedToClipboard) -> Unit {
  override suspend fun invoke(effect: CopiedToClipboard) {
    // Suspends until this snackbar is dismissed or its action is taken.
    snackbarHostState.showSnackbar(copiedToClipboardMessage)
  }
}
