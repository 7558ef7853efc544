package ru.dalretra.android.presentation.view.settings

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import app.session.SessionStorage
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.ComposeScreen
import ru.dalretra.android.DalreTra
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.controlaouth.DalreTraAPI
import ru.dalretra.android.presentation.view.more.MoreFragment
import ru.dalretra.android.composeNodes
import ru.dalretra.android.presentation.view.auth.SignInActivity
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.User

/** The settings screen as the More menu opens it: a setting changed there is stored and shown again. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    @Before
    fun signIn() {
        SignedIn.user()
    }

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(SignedIn.app)).setup().get()

    @Test
    fun aSwitchedSettingIsStoredAndReadBack() {
        val screen = open()
        assertEquals("Российский рубль", screen.findViewById<TextView>(R.id.tvValueCurrency).text.toString())
        val plusLongTap = screen.findViewById<CompoundButton>(R.id.switchPlusLongTap)
        assertFalse(plusLongTap.isChecked)
        plusLongTap.performClick()

        assertTrue(DalreTra.getPreferences().getBoolean("FAB_MODE_LONG_CLICK", false))
        assertTrue(open().findViewById<CompoundButton>(R.id.switchPlusLongTap).isChecked)
    }

    @Test
    fun theLanguageListNamesEachOfItsLanguages() {
        open().findViewById<View>(R.id.viewLanguage).performClick()
        settle()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvListOptions)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
        // Each listed language (Spanish, Portuguese, Hebrew, Polish, German besides the first three) under its own name.
        assertEquals(list.adapter!!.itemCount, names.toSet().size)
    }

    @Test
    fun aFamilyMemberCannotResetOrDeleteTheAccount() {
        User().apply { lid = 1L; login = "kid"; currency = SignedIn.ROUBLE; parent = 7L }.saveImmediately()
        SessionCache.initialize()
        val screen = open()

        assertEquals(View.GONE, screen.findViewById<View>(R.id.viewResetAccount).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.viewDeleteAccount).visibility)
    }

    @Test
    fun deletingTheAccountAsksForTheConsentFirst() {
        val screen = open()
        screen.findViewById<View>(R.id.viewDeleteAccount).performClick()
        settle()
        // The deletion screen draws once its view model has read the user off the main thread.
        val delete = screen.getString(R.string.userDeletion_deleteAccount)
        SignedIn.waitFor { ComposeScreen(screen.window.decorView).texts().any { delete in it } }
        ComposeScreen(screen.window.decorView).click(delete)
        settle()

        assertTrue(screen.getString(R.string.userDeletion_consentRequired) in ComposeScreen(screen.window.decorView).texts())
    }

    @Test
    fun aMonthStartSetSinceTheLastSyncIsWarnedOfAtLogout() {
        SignedIn.user(withServer = true)
        DalreTraAPI.sync(null)
        assertTrue(SignedIn.waitFor { SessionStorage.getDateTimeLastSynchronized() != 0L })
        val screen = open()
        screen.findViewById<View>(R.id.viewPeriodStart).performClick()
        settle()
        val picker = screen.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<WheelPickerBottomSheet>().single()
        picker.selection = 10
        picker.requireDialog().findViewById<View>(R.id.btnDone).performClick()
        assertEquals(10, DalreTra.getAppComponent().getReportPreferences().monthStartDay)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_menu
        settle()
        main.supportFragmentManager.fragments.first { it is MoreFragment }.requireView().findViewById<View>(R.id.viewLogout).performClick()
        val warning = main.getString(R.string.logout_confirmExitWithoutSaving)
        assertTrue(SignedIn.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == warning })
    }

    @Test
    fun anAccountDeletedWithConsentIsGoneFromTheServer() {
        val id = SignedIn.user(withServer = true)
        val login = SessionStorage.getUserLogin()
        val screen = open()
        screen.findViewById<View>(R.id.viewDeleteAccount).performClick()
        settle()
        val delete = screen.getString(R.string.userDeletion_deleteAccount)
        SignedIn.waitFor { ComposeScreen(screen.window.decorView).texts().any { delete in it } }
        screen.composeNodes().first { SemanticsProperties.ToggleableState in it.config }.config[SemanticsActions.OnClick].action!!()
        settle()
        ComposeScreen(screen.window.decorView).click(delete)

        // Deleted, the user is signed out to the launcher, and the server neither knows the login nor keeps the data.
        assertTrue(SignedIn.waitFor { screen.isFinishing })
        assertEquals(SignInActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(null, SignedIn.server.userId(login))
        assertEquals(null, SignedIn.server.record(id, "user", "$id"))
    }
}
