/*
 * Supplies one stateless composable that draws the ic_cross drawable as an icon tinted
 * ZenColor.accent.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor

// Close icon of the password screen
internal object ComposableSingletonsPasswordScreenKtClosure : @Composable () -> Unit {
  @Composable
  override fun invoke() {
      // The icon is labelled with R.string.back, so accessibility services announce it as back.
      Icon(painter = painterResource(id = R.drawable.ic_cross),
          contentDescription = stringResource(R.string.back),
          tint = ZenColor.accent)
  }
}
