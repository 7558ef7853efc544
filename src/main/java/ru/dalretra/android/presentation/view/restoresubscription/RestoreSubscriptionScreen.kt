/*
 * Shows the outcome of a restore-subscription lookup as a modal bottom sheet over an empty
 * surface, driven entirely by the view state passed in. A UsersFetched state opens the sheet, and
 * any other state closes it. The sheet's content reads only UsersFetched fields. Every user action
 * leaves through the one navigation callback: the primary button sends Completed, the secondary
 * button and a closing sheet send Cancelled, and a row's copy button sends UserSelected for that
 * row's user. The private helpers below build each user row and its sign-in provider icon.
 */
package ru.dalretra.android.presentation.view.restoresubscription

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenFilledButton as PrimaryButton
import ru.dalretra.android.presentation.view.theme.ZenOutlinedButton as SecondaryButton
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewState
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewState.UseCase
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewState.UsersFetched.Result
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun RestoreSubscriptionDialogScreen(
    state: RestoreSubscriptionViewState,
    onNavigationEvent: (RestoreSubscriptionNavigationEvent) -> Unit = {},
) {
    // Because confirmValueChange refuses HalfExpanded, the sheet only moves between Hidden and
    // Expanded, and a gesture that would settle half-open is rejected.
    val modalBottomSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        confirmValueChange = { it != ModalBottomSheetValue.HalfExpanded },
    )
    val coroutineScope = rememberCoroutineScope()
    // Keyed on state, so the effect restarts for each new state object. show and hide are
    // suspending animations launched in the composition-scoped coroutineScope rather than the
    // effect's own scope, so a restart for the next state does not cancel an animation already
    // running.
    LaunchedEffect(state) {
        coroutineScope.launch {
            // A UsersFetched state opens the sheet. Any other state closes it, and that closing
            // counts as a dismissal through the effect below.
            if (state is RestoreSubscriptionViewState.UsersFetched) {
                modalBottomSheetState.show()
            } else {
                modalBottomSheetState.hide()
            }
        }
    }
    // Leaves the composition once the sheet is hidden again
    if (modalBottomSheetState.currentValue != ModalBottomSheetValue.Hidden) {
        // Keyed on Unit, so it is created once when the sheet first leaves Hidden. When
        // currentValue returns to Hidden, or the screen leaves composition, the effect is disposed
        // and sends Cancelled. This happens whether the user swiped the sheet away or a new
        // non-UsersFetched state hid it. The next show creates a fresh effect.
        DisposableEffect(Unit) {
            onDispose {
                onNavigationEvent(RestoreSubscriptionNavigationEvent.Cancelled)
            }
        }
    }
    Surface(
        color = ZenColor.background(),
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        // The layout's main content is an empty Box, so only the sheet and its scrim are ever
        // visible.
        ModalBottomSheetLayout(
            sheetState = modalBottomSheetState,
            sheetShape = RoundedCornerShape(
                topStart = 18.dp,
                topEnd = 18.dp,
                bottomStart = 0.dp,
                bottomEnd = 0.dp,
            ),
            sheetBackgroundColor = ZenColor.Background.elevated(),
            scrimColor = ZenColor.Background.scrim(),
            sheetContent = {
                RestoreSubscriptionContent(
                    state = state as? RestoreSubscriptionViewState.UsersFetched,
                    onNavigationEvent = onNavigationEvent,
                )
            },
        ) {
            Box {}
        }
    }
}

@Composable
private fun RestoreSubscriptionContent(
    state: RestoreSubscriptionViewState.UsersFetched?,
    onNavigationEvent: (RestoreSubscriptionNavigationEvent) -> Unit,
) {
    // Padding comes before fillMaxWidth, so the 24dp side insets are kept inside the full sheet
    // width.
    Box(
        modifier = Modifier
            .padding(horizontal = 24.dp, vertical = 40.dp)
            .fillMaxWidth()
            .wrapContentHeight(),
    ) {
        // With a null state only the padded, empty box is drawn.
        if (state != null) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The image follows the result. NotFound is split further by use case: SearchUser
                // gets the no-account image, and every other use case gets the no-plan image.
                val imageRes = when (state.result) {
                    Result.Found -> R.drawable.ic_premium_plan
                    Result.Deleted -> R.drawable.ic_premium_plan_deleted
                    Result.NotFound -> {
                        when (state.useCase) {
                            UseCase.SearchUser -> R.drawable.ic_no_premium_account
                            else -> R.drawable.ic_no_premium_plan
                        }
                    }
                }
                Image(
                    painter = painterResource(imageRes),
                    contentDescription = "FoundIcon",
                )
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = state.title,
                    color = if (isSystemInDarkTheme()) ZenColor.hover else MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    style = ZenTypography.RegularTextStyles.largeTitle,
                )
                Spacer(modifier = Modifier.height(16.dp))
                if (state.users.isNotEmpty()) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // Rows keep list order. A copy action is attached only when the result is
                        // Deleted; for Found and NotFound the callback is null, so UserRow leaves
                        // out the button.
                        state.users.forEach { user ->
                            UserRow(
                                user = user,
                                onCopyClick = if (state.result == Result.Deleted) {
                                    { onNavigationEvent(RestoreSubscriptionNavigationEvent.UserSelected(user)) }
                                } else {
                                    null
                                },
                            )
                        }
                    }
                    // This gap is drawn only together with the user list, so an empty list leaves
                    // just the 16dp spacer after the title.
                    Spacer(modifier = Modifier.height(16.dp))
                }
                Text(
                    text = state.instructions,
                    color = ZenColor.hover,
                    style = ZenTypography.RegularTextStyles.bodyLarge,
                )
                Spacer(modifier = Modifier.height(32.dp))
                // The primary button is always present and always ends the flow with Completed.
                PrimaryButton(
                    title = state.primaryButtonTitle,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        onNavigationEvent(RestoreSubscriptionNavigationEvent.Completed)
                    },
                )
                // The secondary button appears only when the state supplies a title. It sends
                // Cancelled, the same event the screen sends when the sheet is dismissed.
                state.secondaryButtonTitle?.let { title ->
                    Spacer(modifier = Modifier.height(20.dp))
                    SecondaryButton(
                        title = title,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            onNavigationEvent(RestoreSubscriptionNavigationEvent.Cancelled)
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun UserRow(
    user: RestoreSubscriptionViewState.UsersFetched.UserItem,
    onCopyClick: (() -> Unit)? = null,
) {
    // SpaceBetween pushes the ID block to the right edge, while the weighted left row takes the
    // remaining width. A long user title is therefore cut to one ellipsized line instead of
    // squeezing the ID or copy button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AuthenticationProviderIcon(
                provider = user.authenticationProvider,
                modifier = Modifier.size(24.dp),
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = user.title,
                color = if (isSystemInDarkTheme()) ZenColor.hover else MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = ZenTypography.RegularTextStyles.bodyLarge,
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The ID is never truncated, because this row is unweighted and measured at its
            // natural width.
            Text(
                text = "ID ${user.id}",
                style = ZenTypography.RegularTextStyles.caption,
            )
            // Both the 16dp gap and the copy button are added only when a callback was passed, so
            // rows without one end right after the ID text.
            if (onCopyClick != null) {
                Spacer(modifier = Modifier.width(16.dp))
                IconButton(
                    onClick = onCopyClick,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_file_copy),
                        contentDescription = "Copy icon",
                    )
                }
            }
        }
    }
}

@Composable
private fun AuthenticationProviderIcon(
    provider: AuthenticationProvider,
    modifier: Modifier,
) {
    // CREDENTIALS and APPLE use Icon, which tints the drawable with the current content colour.
    // GOOGLE uses Image, so that drawable keeps its own colours. Any other provider draws nothing,
    // leaving the row to start with the 12dp spacer.
    when (provider) {
        AuthenticationProvider.CREDENTIALS -> {
            Icon(
                painter = painterResource(R.drawable.ic_person),
                contentDescription = "Person icon",
                modifier = modifier,
            )
        }
        AuthenticationProvider.APPLE -> {
            Icon(
                painter = painterResource(R.drawable.ic_apple),
                contentDescription = "Apple logo",
                modifier = modifier,
            )
        }
        AuthenticationProvider.GOOGLE -> {
            Image(
                painter = painterResource(R.drawable.ic_google),
                contentDescription = "Google logo",
                modifier = modifier,
            )
        }
        else -> {}
    }
}
