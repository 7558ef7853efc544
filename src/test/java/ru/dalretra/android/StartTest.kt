package ru.dalretra.android

import androidx.work.testing.WorkManagerTestInitHelper
import app.session.SessionStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.view.auth.SignInActivity
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.User

/**
 * The program's start as a device runs it: the manifest's Application with its graph, then the
 * launcher activity from its MAIN/LAUNCHER intent.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication() as DalreTra

    @Before
    fun workManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        DalreTra.logout() // no session and no local data, as on a device nobody has signed in on
    }

    @Test
    fun theApplicationComesUpWithItsGraph() {
        assertNotNull(DalreTra.getAppComponent())
        assertNotNull(DalreTra.getAppComponent().getPreferences())
        assertNotNull(DalreTra.getAppComponent().getUsersManager())
    }

    @Test
    fun theLauncherShowsSignInWithoutASession() {
        SessionStorage.clearSession()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertTrue(launcher.component!!.className == SignInActivity::class.java.name)
        val activity = Robolectric.buildActivity(SignInActivity::class.java, launcher).setup().get()
        // No session: the sign-in screen stays and nothing else is opened.
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theLauncherOpensTheMainScreenWithASession() {
        User().apply { lid = 1L; login = "user@mail.example" }.saveImmediately()
        Account().apply { id = "cash"; title = "Cash"; type = "cash"; user = 1L; instrument = SignedIn.ROUBLE }.saveImmediately()
        SessionStorage.setAccessToken("token")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(SignInActivity::class.java, launcher).setup()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutClearsTheSession() {
        SessionStorage.setAccessToken("token")
        DalreTra.logout()
        assertTrue(SessionStorage.isAccessTokenEmpty())
    }
}
