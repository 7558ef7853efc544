package ru.dalretra.android.presentation.view.auth

import androidx.work.testing.WorkManagerTestInitHelper
import app.session.SessionStorage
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
import ru.dalretra.android.StubServer
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.view.wizard.WizardActivity
import ru.dalretra.mobile.presentation.presenter.auth.AuthState

/** The launcher signs in with a login and a password against the stand-in server of stubs/server. */
@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {
    @Before
    fun workManagerAndNoSession() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        SessionStorage.clearSession()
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
            repeat(50) {
                ShadowLooper.idleMainLooper()
                if (activity.isFinishing) return activity
                Thread.sleep(100)
            }
            return activity
        }
    }
}
