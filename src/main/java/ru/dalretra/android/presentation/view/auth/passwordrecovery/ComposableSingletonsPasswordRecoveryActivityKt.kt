/*
 * Holds ready-made composable lambdas as fields. snackbarLambda draws a material3 Snackbar whose
 * text is the snackbar data's message, tinted ZenColor.divider. The other three lambdas each keep
 * a ViewState in remembered MutableState and pass it to Screen with empty back, input and button
 * callbacks. They differ only in the starting state: EnterLogin with false, EnterLogin with true,
 * or MessageSent with a sample address. Because the state is remembered, it survives recomposition
 * and is not reset to that starting value.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery.ViewState

object ComposableSingletonsPasswordRecoveryActivityKt {
  @JvmField
  val snackbarLambda: @Composable (SnackbarData) -> Unit = { data ->
    Snackbar(
      content = {
        Text(
          text = data.visuals.message,
          color = ZenColor.divider,
        )
      },
    )
  }

  // Preview: login entry form
  @JvmField
  val formLambda: @Composable () -> Unit = {
      val s: MutableState<ViewState> =
          remember { mutableStateOf<ViewState>(ViewState.EnterLogin("testuser", false, null))
      }
      Screen(s = s,
          isDarkTheme = false, onBackClicked = {

          }, onLoginInputStateChanged = {

          }, onForgotPasswordButtonClicked = {

            })
  }

  // Preview: login entry form with the flag set
  @JvmField
  val errorLambda: @Composable () -> Unit = {
      val s: MutableState<ViewState> =
          remember { mutableStateOf<ViewState>(ViewState.EnterLogin("testuser", true, null))
      }
      Screen(s = s,
          isDarkTheme = false, onBackClicked = {

          }, onLoginInputStateChanged = {

          }, onForgotPasswordButtonClicked = {

          })
  }

  // Preview: recovery message sent
  @JvmField
  val emailLambda: @Composable () -> Unit = {
      val s: MutableState<ViewState> =
          remember { mutableStateOf<ViewState>(ViewState.MessageSent("testuser@mail.example"))
      }
      Screen(s = s,
          isDarkTheme = false, onBackClicked = {

          }, onLoginInputStateChanged = {

          }, onForgotPasswordButtonClicked = {

          })
  }
}
