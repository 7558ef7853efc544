package ru.dalretra.android.presentation.view.auth

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.work.testing.WorkManagerTestInitHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.DalreTra
import ru.dalretra.android.R
import ru.dalretra.android.StubServer
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.clickText
import ru.dalretra.android.composeNodes
import ru.dalretra.android.presentation.view.auth.passwordrecovery.PasswordRecoveryActivity
import ru.dalretra.android.presentation.view.wizard.WizardActivity
import ru.dalretra.android.text
import ru.dalretra.mobile.domain.service.auth.AuthFlowUser
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.presentation.presenter.auth.AuthState
import ru.dalretra.mobile.presentation.presenter.auth.AuthViewModel
import ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery.ViewState

/** The launcher signs in with a login and a password against the stand-in server of stubs/server. */
@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {
    @Before
    fun workManagerAndNoSession() {
        ru.dalretra.android.SignedIn.clearSync()
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        DalreTra.logout() // no session and no local data, as on a device nobody has signed in on
    }

    @Test
    fun signsInAndOpensTheNextScreen() {
        val activity = proceed("anna", "secret1")

        val next = shadowOf(activity).nextStartedActivity
        assertNotNull(next)
        assertTrue(next.component!!.className in setOf(MainActivity::class.java.name, WizardActivity::class.java.name))
    }

    @Test
    fun emptyPasswordIsRefusedBeforeAnyRequest() {
        val activity = proceed("anna", "")

        val state = activity.viewModel.state.value as AuthState.EnterLoginAndPassword
        assertEquals(null, state.loginError)
        assertNotNull(state.passwordError)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun registersANewUserAndOpensTheWizard() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.viewModel.refreshState() // the sign-up start, as "Sign up" on the login start opens it
        activity.viewModel.onRegisterTabClick()
        activity.viewModel.onLoginChanged("boris")
        activity.viewModel.onPasswordChanged("secret2")
        activity.viewModel.onProceedButtonClick()
        idleUntil { activity.viewModel.state.value is AuthState.EnterEmail }
        activity.viewModel.onEmailChanged("boris@example.com")
        activity.viewModel.onTogglePasswordVisibility() // the terms of use accepted
        activity.viewModel.onProceedButtonClick()
        idleUntil { activity.isFinishing }

        assertEquals(WizardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theMailingConsentTickedOnTheEmailStepIsTheOneTheViewModelSends() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.viewModel.refreshState()
        activity.viewModel.onRegisterTabClick()
        activity.viewModel.onLoginChanged("boris")
        activity.viewModel.onPasswordChanged("secret2")
        activity.viewModel.onProceedButtonClick()
        idleUntil { activity.viewModel.state.value is AuthState.EnterEmail }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        repeat(2) {
            activity.tap(activity.getString(R.string.signIn_consentToMailing))
            ShadowLooper.idleMainLooper()
            val box = activity.composeNodes().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null && it.children.any { c -> c.text == activity.getString(R.string.signIn_consentToMailing) } }
            assertEquals(box.config[SemanticsProperties.ToggleableState] == ToggleableState.On, (activity.viewModel.state.value as AuthState.EnterEmail).isConsentToMailing)
        }
    }

    @Test
    fun forgottenPasswordIsMailedFromTheRecoveryScreen() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.viewModel.onRegisterTabClick() // the login form, as "Log in" on the login start opens it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // its fields come in after a short delay
        activity.clickText(activity.getString(R.string.signIn_forgotPassword))
        val recovery = Robolectric.buildActivity(PasswordRecoveryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        recovery.viewModel.onLoginChanged("anna")
        recovery.viewModel.onSendButtonClick()
        idleUntil { recovery.viewModel.state.value is ViewState.MessageSent }

        assertEquals(ViewState.MessageSent("anna@example.com"), recovery.viewModel.state.value)
    }

    @Test
    fun theLinkingStepAsksThePasswordOfTheChosenAccount() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        // The step a Google sign-in reaches when the server lists accounts to link (the stand-in server
        // has no provider sign-in), set as the view model sets it.
        val anna = AuthFlowUser("1", "anna", "anna@example.com", AuthenticationProvider.CREDENTIALS)
        val google = AuthFlowUser("2", null, "anna@gmail.example", AuthenticationProvider.GOOGLE)
        @Suppress("UNCHECKED_CAST")
        val stateFlow = AuthViewModel::class.java.getDeclaredField("stateFlow").apply { isAccessible = true }.get(activity.viewModel) as MutableStateFlow<AuthState>
        stateFlow.value = AuthState.UserLinkingList(google, listOf(anna), -1, false, null)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the content comes in after a short delay
        assertTrue(activity.composeNodes().any { it.text == "anna" })

        activity.tap(activity.getString(R.string.signInLinking_linkWithGoogle))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(anna, (activity.viewModel.state.value as AuthState.UserLinking).user)
        // The password step of the chosen account, with its sign-in button.
        assertTrue(activity.composeNodes().any { it.text == activity.getString(R.string.signIn_signIn) })
    }

    /** Taps the clickable node that holds exactly this text. */
    private fun SignInActivity.tap(text: String) {
        var node: SemanticsNode? = composeNodes().first { it.text == text }
        while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node.config[SemanticsActions.OnClick].action!!()
    }

    companion object {
        // The Application reads the host setting when it starts, so the server runs before the tests' Applications.
        @BeforeClass @JvmStatic
        fun startServer() {
            StubServer.withUser
        }

        /** Opens the login form of the launcher and proceeds with the given fields, as its buttons do. */
        fun proceed(login: String, password: String): SignInActivity {
            val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
            activity.viewModel.onRegisterTabClick()
            activity.viewModel.onLoginChanged(login)
            activity.viewModel.onPasswordChanged(password)
            activity.viewModel.onProceedButtonClick()
            idleUntil { activity.isFinishing }
            return activity
        }

        private fun idleUntil(done: () -> Boolean) {
            repeat(50) {
                ShadowLooper.idleMainLooper()
                if (done()) return
                Thread.sleep(100)
            }
        }
    }
}
