/*
 * Draws the account-linking password step: the account's identifier, a prompt, a password field
 * and a link for a forgotten login or password. The typed text is stored in passwordState. The
 * keyboard Done action submits that state, and so does the sign-in button in
 * AccountsUniteConfirmDrawSignInButton. Each event is handled by a small callback object that is
 * remembered for its inputs.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.PasswordTextField
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenLinkText
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.bodyMedium
import ru.dalretra.mobile.domain.service.auth.AuthFlowUser

/**
 * Holds the callbacks and state given by the caller. Calling invoke composes the content, so an
 * instance can be passed anywhere a composable lambda is expected.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class AccountsUniteConfirmDrawContent(private val scrollBehavior: TopAppBarScrollBehavior, private val onProceedClick: (String) -> Unit, private val passwordState: MutableState<String>, private val onPasswordChange: (String) -> Unit, private val onForgetClick: () -> Unit, private val user: AuthFlowUser) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // nestedScroll is placed before verticalScroll so that scroll deltas are offered to
        // scrollBehavior's connection. Padding comes after verticalScroll, so it is part of the
        // scrolled content.
        Column(Modifier.fillMaxWidth().nestedScroll(scrollBehavior.nestedScrollConnection).verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 0.dp), verticalArrangement = Arrangement.spacedBy(0.dp), horizontalAlignment = Alignment.Start) {
            // With login null and email "x@y", the text shows "x@y". With both null it is empty,
            // and the row still shows the icon.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(R.drawable.ic_person_icon), "person icon", tint = ZenColor.accent)
                Spacer(Modifier.width(30.dp))
                // Логин, иначе e-mail, иначе пустая строка
                Text(text = if (user.login != null) user.login!! else if (user.email == null) "" else user.email!!, style = ZenTypography.RegularTextStyles.labelSmallStyle)
            }
            Spacer(Modifier.height(40.dp))
            Text(text = stringResource(R.string.signInLinking_enterPassword), style = bodyMedium)
            Spacer(Modifier.height(16.dp))
            // Both handlers read or write passwordState when they run, not when they are built. So
            // they are rebuilt only when the callback or the state object changes, not on every
            // keystroke.
            PasswordTextField(keyboardActions = KeyboardActions(onDone = remember(onProceedClick, passwordState) { AccountsUniteConfirmOnDoneAction(onProceedClick, passwordState) }), onValueChange = remember(onPasswordChange, passwordState) { AccountsUniteConfirmOnPasswordInput(onPasswordChange, passwordState) })
            // Keyed on onForgetClick, so a new caller callback replaces the remembered handler.
            ZenLinkText(text = stringResource(R.string.signIn_doNotRememberLoginOrPassword), onClick = remember(onForgetClick) { AccountsUniteConfirmForgetClick(onForgetClick) })
        }
    }
}
