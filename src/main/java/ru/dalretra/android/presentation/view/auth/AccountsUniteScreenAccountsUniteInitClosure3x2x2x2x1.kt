/*
 * Renders the two action buttons of the account-linking screen: one links to an existing account
 * and one creates a new account. Each button reports a choice through onSelectClick before it
 * calls onProceedClick, so the caller has the final selection when it proceeds. The primary
 * button's title follows the same APPLE-versus-other provider rule as the screen's description.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.android.presentation.view.theme.ZenOutlinedButton
import ru.dalretra.mobile.domain.service.auth.AuthFlowUser
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider

internal class AccountsUniteScreenAccountsUniteInitClosure3x2x2x2x1(
    private val user: AuthFlowUser,
    private val onSelectClick: (Int) -> Unit,
    private val onProceedClick: () -> Unit,
    private val usersToLink: List<AuthFlowUser>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Linking keeps whatever index the radio list last reported when there are several
            // candidates; only the single-candidate case sets the index here.
            ZenFilledButton(
                title = when (user.authenticationProvider) {
                    AuthenticationProvider.APPLE -> stringResource(
                        R.string.signInLinking_linkWithApple,
                    )

                    else -> stringResource(R.string.signInLinking_linkWithGoogle)
                },
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    if (usersToLink.size == 1) {
                        // With exactly one candidate no radio list is shown, so index 0 is
                        // reported here to select it before proceeding.
                        onSelectClick(0)
                    }
                    onProceedClick()
                },
            )
            // Overrides any earlier radio selection, so proceeding from this button ignores the
            // checked row.
            ZenOutlinedButton(
                title = stringResource(R.string.signInLinking_createNewAccount),
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    // -1 means no existing account is linked
                    onSelectClick(-1)
                    onProceedClick()
                },
            )
        }
    }
}
