package ru.dalretra.android.presentation.view.auth

import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.view.wizard.WizardActivity
import ru.dalretra.mobile.presentation.presenter.auth.AuthState
import server.DalreTraServer

/** The launcher signs in with a login and a password against the stand-in server of stubs/server. */
@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {
    private val server = DalreTraServer.start(0)

    @Before
    fun hosts() {
        System.setProperty("dalretra.hosts", "http://localhost:${server.port()}")
        // A user with one account, as the sign-in path needs one to go on.
        val token = Regex("\"access_token\"\\s*:\\s*\"([^\"]+)\"").find(
            post("/oauth2/token/", "grant_type=registration&username=anna&password=secret1&email=anna@example.com", null)
        )!!.groupValues[1]
        post("/v8/diff/", """{"serverTimestamp":0,"account":[{"id":"a1","title":"Cash","type":"cash","balance":0}]}""", token)
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("dalretra.hosts")
    }

    private fun post(path: String, body: String, token: String?): String {
        val connection = URL("http://localhost:${server.port()}$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.bufferedReader().readText()
    }

    /** Opens the login form of the launcher and proceeds with the given fields, as its buttons do. */
    private fun proceed(login: String, password: String): SignInActivity {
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
}
