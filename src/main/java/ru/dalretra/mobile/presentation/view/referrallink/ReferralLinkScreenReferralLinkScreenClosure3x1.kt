/*
 * Displays the captured message in the given snackbar host for each CopiedToClipboard effect,
 * without reading the effect itself.
 */
package ru.dalretra.mobile.presentation.view.referrallink

import androidx.compose.material3.SnackbarHostState
import unnamed.CopiedToClipboard

internal class ReferralLinkScreenReferralLinkScreenClosure3x1(
  private val snackbarHostState: SnackbarHostState,
  private val copiedToClipboardMessage: String
) : suspend (CopiedToClipboard) -> Unit {
  override suspend fun invoke(effect: CopiedToClipboard) {
    // Suspends until this snackbar is dismissed or its action is taken.
    snackbarHostState.showSnackbar(copiedToClipboardMessage)
  }
}
