/*
 * Holds composable lambdas as singleton values, grouped into nested objects: one renders a
 * snackbar's message text, three draw the back icon, and the rest call logInScreen, emailScreen or
 * signInScreen with fixed arguments. Each lambda is created once, when its object initialises, so
 * every reader gets the same instance.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor

object ComposableSingletons {
    object SignInActivityKt {
        // Snackbar that shows only the message of the given data
        val lambda1: @Composable (SnackbarData) -> Unit = { data ->
            Snackbar {
                // Only data.visuals.message is read, so any action label in the data is not
                // rendered.
                Text(
                    text = data.visuals.message,
                    color = ZenColor.divider
                )
            }
        }
    }

    object SignInScreenKt {
        // Back icon
        val lambda1: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.ic_back), stringResource(R.string.back))
        }

        // Back icon
        val lambda2: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.ic_back), stringResource(R.string.back))
        }

        // Back icon tinted with the accent colour
        val lambda3: @Composable () -> Unit = {
            Icon(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = stringResource(R.string.back),
                tint = ZenColor.accent,
            )
        }

        /**
         * The step state starts as true and is remembered per call site, so it survives
         * recomposition; lambda4 and lambda5 differ only in loginEnabled.
         */
        val lambda4: @Composable () -> Unit = {
            val step = remember { mutableStateOf(true) }
            logInScreen(step = step, loginEnabled = true)
        }

        val lambda5: @Composable () -> Unit = {
            val step = remember { mutableStateOf(true) }
            logInScreen(step = step, loginEnabled = false)
        }

        /**
         * Every parameter keeps its default value.
         */
        val lambda6: @Composable () -> Unit = {
            emailScreen()
        }

        /**
         * A fixed email, a validation error and loading set to true show the screen in that
         * combined state.
         */
        val lambda7: @Composable () -> Unit = {
            emailScreen(
                email = "someone@mail.example",
                emailValidationError = "Invalid email",
                loading = true,
            )
        }

        /**
         * lambda8 and lambda9 differ only in method, 0 here and 1 below, each with its own
         * remembered step.
         */
        val lambda8: @Composable () -> Unit = {
            val step = remember { mutableStateOf(true) }
            signInScreen(method = 0, step = step)
        }

        val lambda9: @Composable () -> Unit = {
            val step = remember { mutableStateOf(true) }
            signInScreen(method = 1, step = step)
        }
    }
}
