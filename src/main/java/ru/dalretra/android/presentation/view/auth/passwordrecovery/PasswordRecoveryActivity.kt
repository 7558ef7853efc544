/*
 * Hosts the password recovery flow. onCreate injects dependencies through the app component, takes
 * the view model from the injected provider and renders Screen inside ZenTheme with the view
 * model's state collected as Compose state. Screen callbacks pass the email and the send action to
 * the view model, close the screen through back navigation and toggle the system bars.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.lifecycleScope
import activity.host.BaseActivity
import kotlinx.coroutines.flow.MutableStateFlow
import ru.dalretra.android.DalreTra
import ru.dalretra.android.domain.auth.AuthListener
import ru.dalretra.android.presentation.subcomponents.AuthModule
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery.PasswordRecoveryViewModel

public class PasswordRecoveryActivity : BaseActivity(), AuthListener {
  /**
   * Filled by the injection in onCreate. It must not be read before inject runs, or the lateinit
   * access throws.
   */
  public lateinit var viewModelProvider: javax.inject.Provider<PasswordRecoveryViewModel>

  public lateinit var viewModel: PasswordRecoveryViewModel

  // Initialised here but never read.
  private var state: MutableStateFlow<Any> = MutableStateFlow("init")

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Injection has to finish before the provider is read below, because both lateinit fields are
    // unset until then.
    DalreTra.getAppComponent().createBudgetScreen(AuthModule(lifecycleScope, this,
        this.activityResultRegistry)).inject(this)
    this.viewModel = viewModelProvider.get()
    setContent {
      ZenTheme {
        // On send, the entered email is handed over through onLoginChanged first and only then is
        // the send click triggered, so the view model receives the current text before acting.
        Screen(viewModel.state.collectAsState(),
            onSendClick = { email: String ->
              viewModel.onLoginChanged(email)
              viewModel.onSendButtonClick()
            },
            onCloseClick = {
              onBackPressed()
            },
            setSystemBarsVisibility = { show: Boolean ->
              if (show) {
                ZenUtils.showSystemBars(this@PasswordRecoveryActivity)
              } else {
                ZenUtils.hideSystemBars(this@PasswordRecoveryActivity, true)
              }
            })
      }
    }
  }

  protected override fun onPause() {
    super.onPause()
    // Hides the soft keyboard each time the activity goes into the paused state, for example when
    // the user leaves the screen.
    ZenUtils.hideKeyboard()
  }
}
