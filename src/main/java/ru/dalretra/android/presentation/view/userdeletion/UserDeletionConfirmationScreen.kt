package ru.dalretra.android.presentation.view.userdeletion

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionAccount
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState

/**
 * The confirmation of the user's deletion: the account, what goes with it and the consent, with
 * cancel and delete below; the state's error is also shown in a snackbar.
 */
@Composable
fun UserDeletionConfirmationScreen(
    actionState: UserDeletionState.ConfirmationState,
    onAction: (UserDeletionAction) -> Unit,
) {
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(actionState.error) {
        actionState.error?.let { snackbarHostState.showSnackbar(it) }
    }
    Scaffold(
        snackbarHost = {
            SnackbarHost(snackbarHostState, snackbar = { UserDeletionConfirmationScreenUserDeletionConfirmationScreenClosure1x1(snackbarHostState)(it) })
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            UserDeletionConfirmationScreenUserDeletionConfirmationScreenClosure2x1(actionState, onAction, 0)()
        }
    }
}

@Composable
internal fun Header(modifier: Modifier) {
    Text(stringResource(R.string.userDeletion_title), modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp))
}

@Composable
internal fun UserInfo(account: RestoreSubscriptionAccount, modifier: Modifier) {
    Text(account.login, modifier)
}

@Composable
internal fun Features(modifier: Modifier) {
    Text(stringResource(R.string.userDeletion_features), modifier)
}

@Composable
internal fun Consent(checked: Boolean, hasError: Boolean, modifier: Modifier, onCheckedChange: (Boolean) -> Unit) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = if (hasError) CheckboxDefaults.colors(uncheckedColor = ZenColor.Fields.errorText) else CheckboxDefaults.colors(),
        )
        Text(stringResource(R.string.userDeletion_consent))
    }
}

@Composable
internal fun Buttons(onCancel: () -> Unit, onConfirm: () -> Unit) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        ZenFilledButton(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.userDeletion_deleteAccount), onClick = onConfirm)
        TextButton(onClick = onCancel) {
            Text(stringResource(R.string.userDeletion_notDeleteAccount))
        }
    }
}
