/*
 * Draws the main action button of the sign-in form at full width, with 32 dp padding at start and
 * end and 16 dp at the bottom. Both its label and its click handler follow loginScreen. False
 * gives the continue label and the register-next action, and true gives the sign-in label and the
 * login action.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenFilledButton

internal class SignInScreenLogInScreenClosure7x1(
    private val loginScreen: Boolean,
    private val onRegisterNextClick: (() -> Unit)?,
    private val onLoginClick: (() -> Unit)?
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The label resource is resolved on each composition, so a change to loginScreen switches
        // the text on the next recomposition.
        ZenFilledButton(
            modifier = Modifier
                .padding(
                    start = 32.dp, end = 32.dp,
                    bottom = 16.dp
                )
                .fillMaxWidth(),
            text = stringResource(
                if (!loginScreen) R.string.signIn_continue else R.string.signIn_signIn
            ),
            onClick = remember(loginScreen, onRegisterNextClick, onLoginClick) {
                // remember is keyed on all three inputs, so the action object is rebuilt only when
                // one of them changes. Otherwise recompositions hand ZenFilledButton the same
                // onClick instance.
                LogInScreenInvokeLoginAction(
                    loginScreen,
                    onRegisterNextClick, onLoginClick
                )
            }
        )
    }
}
