/*
 * Shows the sign-in screen. onCreate injects dependencies, runs the plugin and dynamic-link
 * checks, and then tries navigateToNextScreen before building any UI, but only when an access
 * token is stored. If that call returns false, the activity starts the view model and sets a
 * Compose tree inside ZenTheme. The SignInActivityOnCreateClosure classes hold this activity and
 * call back into viewModel or openPasswordRecovery, so viewModel must be assigned before any of
 * them runs.
 */
package ru.dalretra.android.presentation.view.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

import activity.host.BaseActivity

import inject.PresenterProvider

import app.session.SessionStorage

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.domain.auth.AuthListener
import ru.dalretra.android.presentation.subcomponents.AuthModule
import ru.dalretra.android.presentation.view.auth.passwordrecovery.PasswordRecoveryActivity
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity
import ru.dalretra.android.presentation.view.restoresubscription.RestoreSubscriptionView
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.presentation.view.wizard.WizardActivity
import ru.dalretra.android.support.ChatLauncher
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.zenplugin.ZPInteractor
import ru.dalretra.android.zenplugin.ZenPluginManager
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.data.preferences.OnboardingVariant
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.presentation.presenter.auth.AuthViewModel

class SignInActivity : BaseActivity(), AuthListener, RestoreSubscriptionView {
    @Inject lateinit var wizardInteractor: WizardInteractor2
    @Inject lateinit var viewModelProvider: PresenterProvider<AuthViewModel>
    /**
     * Assigned in onCreate from viewModelProvider after injection; the closure classes read it
     * through the activity, so using it earlier throws.
     */
    lateinit var viewModel: AuthViewModel
    @Inject lateinit var authPreferences: AuthPreferences

    private val startState = MutableStateFlow("enterRegister")

    override fun onCreate(savedInstanceState: Bundle?) {
        // The androidx splash screen library requires installSplashScreen to run before
        // super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Injection has to come first, because the next lines read authPreferences and
        // viewModelProvider, and navigateToNextScreen reads wizardInteractor.
        DalreTra.getAppComponent().createBudgetScreen(AuthModule(lifecycleScope, this, activityResultRegistry)).inject(this)
        authPreferences.saveOnboardingVariant(OnboardingVariant.None)
        viewModel = viewModelProvider.get()
        ZenPluginManager.checkDataVersion()
        ZenPluginManager.checkPluginVersion()
        ZPInteractor.handleDynamicLinkIfNeeded(intent)

        // Comparing the exact class means a subclass of SignInActivity never skips the form here,
        // even when a token is stored.
        if (javaClass == SignInActivity::class.java) {
            if (!SessionStorage.isAccessTokenEmpty()) {
                // True means this activity has already finished, so returning skips the UI; false
                // means the session was logged out and the form is shown.
                if (navigateToNextScreen(false))
                    return
            }
        }

        viewModel.onStart(false)
        setContentView(R.layout.empty_compose_withwebview_activity)
        // The !! requires the layout to contain a ComposeView with id composable, otherwise this
        // line throws.
        findViewById<ComposeView>(R.id.composable)!!.setContent {
            ZenTheme { SignInActivityOnCreateClosure1x1(this@SignInActivity)() }
        }
    }

    internal fun openPasswordRecovery() {
        startActivity(Intent(this@SignInActivity, PasswordRecoveryActivity::class.java))
    }

    /**
     * Returns false after DalreTra.logout when SessionCache has no current user or no accounts,
     * and true after leaving this screen. Example: a user with two accounts, no wizard, the
     * add-transaction actionType and checkPermissions true give an EditActivity intent that
     * carries the original extras plus shouldCheckPermissions.
     */
    internal fun navigateToNextScreen(checkPermissions: Boolean): Boolean {
        SessionCache.initialize()
        if (SessionCache.getCurrentUser() != null && SessionCache.accounts.size != 0) {
            DalreTra.updateSupportUserId()
            DalreTra.sendPushRegistrationId()
            val intent: Intent
            if (wizardInteractor.shouldShowWizard()) {
                intent = Intent(this, WizardActivity::class.java)
            } else {
                val actionType =
                    getIntent()?.getStringExtra("ru.dalretra.android.actionType")
                if (actionType != null && actionType == "ru.dalretra.android.addTransaction") {
                    intent = EditActivity.createIntentForTable(
                        this,
                        null,
                        Transaction::class.java
                    )!!
                } else {
                    // A live PluginConnectionActivity makes this screen finish and return true
                    // without starting anything.
                    val currentActivity = DalreTra.getCurrentActivityOrNull()
                    if (currentActivity is PluginConnectionActivity) {
                        val activity: Activity = currentActivity
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            finish()
                            return true
                        }
                    }
                    intent = Intent(this, MainActivity::class.java)
                }
                // Any non-null actionType, not only the add-transaction one, copies every extra of
                // the launching intent onward.
                if (actionType != null) {
                    intent.putExtras(getIntent())
                }
                // The extras and this flag are added only on the non-wizard branch.
                if (checkPermissions) {
                    intent.putExtra("shouldCheckPermissions", true)
                }
            }
            // setFlags replaces every flag already on the intent, including any set by
            // createIntentForTable.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            // Set before finish so that a caller waiting for a result sees RESULT_OK.
            setResult(RESULT_OK)
            finish()
            return true
        }

        DalreTra.logout()

        return false
    }

    override fun onClose() {
        startActivity(Intent(this, PasswordRecoveryActivity::class.java))
    }

    override fun onRetry() {
    }

    override fun onRestorePurchase() {
    }

    override fun onEmailChanged(message: String) {
        ChatLauncher.openWithPrefill(this, message)
    }

    override fun onProviderLogin(provider: AuthenticationProvider, login: String) {
        // no implementation needed
    }

    /**
     * Back never calls super, so it does not close the activity; it only refreshes the view model
     * state.
     */
    override fun onBackPressed() {
        viewModel.refreshState()
    }

    companion object
}
