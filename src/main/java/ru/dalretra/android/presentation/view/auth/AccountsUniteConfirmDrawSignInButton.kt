/*
 * Draws a full-width filled sign-in button that submits the current password. Its click handler is
 * remembered, keyed on onProceedClick and passwordState. It reads passwordState.value only when
 * clicked, so it sends the latest typed text, the same value the keyboard Done action sends.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenFilledButton

internal class AccountsUniteConfirmDrawSignInButton(private val onProceedClick: (String) -> Unit, private val passwordState: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ZenFilledButton(title = stringResource(R.string.signIn_signIn), onClick = remember(onProceedClick, passwordState) { AccountsUniteConfirmProceed(onProceedClick, passwordState) }, modifier = Modifier.fillMaxWidth())
    }
}
