/*
 * Renders the scrollable body of the account-linking screen. It shows a description chosen by the
 * user's authentication provider, then a heading, then either a radio list of candidate accounts
 * (when usersToLink has more than one entry) or a single account row. The selection state lives
 * with the caller: selectedIndex decides which row is checked, and taps are reported back through
 * onSelectClick with the row's index. The column is tied to the top app bar's scroll behaviour, so
 * scrolling the body drives that bar.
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.RadioButtonView
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.bodyMedium
import ru.dalretra.mobile.domain.service.auth.AuthFlowUser
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider

/**
 * Keeps no state of its own, so the checked row changes only when the caller supplies a new
 * selectedIndex after handling onSelectClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class AccountsUniteScreenAccountsUniteInitClosure3x2x2x1(
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val user: AuthFlowUser,
    private val usersToLink: List<AuthFlowUser>,
    private val selectedIndex: Int,
    private val dateFormat: SimpleDateFormat,
    private val onSelectClick: (Int) -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // nestedScroll is placed before verticalScroll so that scroll deltas produced by the inner
        // scrollable are dispatched through the app bar's nested scroll connection.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .nestedScroll(scrollBehavior.nestedScrollConnection)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            Text(
                text = when (user.authenticationProvider) {
                    AuthenticationProvider.APPLE -> stringResource(
                        R.string.signInLinking_linkWithAppleDescription,
                    )

                    else -> stringResource(R.string.signInLinking_linkWithGoogleDescription)
                },
                style = ZenTypography.RegularTextStyles.labelSmallStyle,
            )
            Spacer(modifier = Modifier.height(40.dp))
            Text(
                text = when {
                    // Uses the same size check as the body below, so the "choose" heading appears
                    // exactly when the radio list does; with one entry the single-account text is
                    // shown instead.
                    usersToLink.size > 1 -> {
                        stringResource(R.string.signInLinking_chooseAccount)
                    }

                    else -> {
                        stringResource(R.string.signInLinking_singleAccount)
                    }
                },
                style = bodyMedium,
            )
            Spacer(modifier = Modifier.height(24.dp))
            when {
                usersToLink.size > 1 -> {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(24.dp),
                    ) {
                        // The index is the position in usersToLink and is compared with
                        // selectedIndex, so tapping the third row reports 2 and that row becomes
                        // checked once the caller passes 2 back.
                        usersToLink.forEachIndexed { index, it ->
                            RadioButtonView(
                                isChecked = selectedIndex == index,
                                checkedText = it.login ?: it.email ?: "",
                                addText = it.created?.let { system ->
                                    dateFormat.format(system.date)
                                },
                                onCheckedChange = remember(onSelectClick, index) {
                                    AccountsUniteScreenAccountsUniteInitClosure3x2x2x1x1x1x1x1x1(onSelectClick, index)
                                },
                            )
                        }
                    }
                }

                else -> {
                    // The single-account case has no selection control; the proceed button reports
                    // index 0 for this case on its own.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_person_field),
                            contentDescription = "person icon",
                            tint = ZenColor.accent,
                        )
                        Spacer(
                            modifier = Modifier.width(30.dp),
                        )
                        Text(
                            text = usersToLink[0].login ?: usersToLink[0].email ?: "",
                            style = ZenTypography.RegularTextStyles.labelSmallStyle,
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(120.dp))
        }
    }
}
