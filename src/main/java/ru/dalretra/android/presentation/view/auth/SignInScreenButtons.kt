/*
 * Shows at most one full-width link button chosen by enterType: 1 shows a link that hides the form
 * through visible and then calls switchLoginRegisterClick, 0 shows a link that calls remindClick,
 * and any other value shows nothing.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.LinkButton

@Composable
internal fun SignInScreenButtons(
    enterType: Int,
    visible: MutableState<Boolean>,
    switchLoginRegisterClick: () -> Unit,
    remindClick: () -> Unit
) {
    if (enterType == 1) {
        // The click lambda is remembered with visible and the callback as keys, so recompositions
        // reuse it until either one changes.
        LinkButton(
            title = stringResource(R.string.signIn_alreadyHaveAccount),
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(visible, switchLoginRegisterClick) {
                {
                    // Hide the current form before switching between sign-in and registration
                    visible.value = false
                    switchLoginRegisterClick()
                }
            }
        )
    }
    if (enterType == 0) {
        // This lambda is keyed only on remindClick.
        LinkButton(
            title = stringResource(R.string.signIn_remindSignInMethod),
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(remindClick) {
                { remindClick() }
            }
        )
    }
}
