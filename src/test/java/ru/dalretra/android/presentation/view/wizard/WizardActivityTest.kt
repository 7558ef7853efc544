package ru.dalretra.android.presentation.view.wizard

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.WorkManagerTestInitHelper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.DalreTra
import ru.dalretra.android.R
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.view.auth.SignInActivityTest
import ru.dalretra.android.presentation.view.wizard.currency.InstrumentCell
import ru.dalretra.android.presentation.view.wizard.currency.WizardCurrencyFragment
import ru.dalretra.android.presentation.view.wizard.connection.WizardConnectionEntryMethodFragment
import ru.dalretra.android.presentation.view.wizard.connection.WizardConnectionIntroFragment2
import ru.dalretra.android.presentation.view.wizard.connection.WizardConnectionMainFragment
import ru.dalretra.android.presentation.view.wizard.poll.WizardPollFragment
import ru.dalretra.android.presentation.view.wizard.smsparsing.WizardSmsParsingFragment
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState
import setup.WizardSetupFragment

/** The wizard opens on its first step, the currency, and goes on to the next step once one is chosen;
 * its poll asks for an answer before it goes on; skipping the poll, the connection and the SMS parsing, the setup step
 * runs by itself and the wizard ends in the main host, all in one go; the currency step and its picker name the
 * currencies in English, and the picker's search finds the euro by that name. */
@RunWith(RobolectricTestRunner::class)
class WizardActivityTest {
    @Before
    fun workManagerAndNoSession() {
        ru.dalretra.android.SignedIn.clearSync()
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        DalreTra.logout() // no session and no local data, as on a device nobody has signed in on
    }

    @Test
    fun aNewUserGoesThroughTheWholeWizardInOneGo() {
        // The wizard is what the launcher opens after the sign-in of a user who is new on the device.
        val signIn = SignInActivityTest.proceed("anna", "secret1")
        val activity = Robolectric.buildActivity(WizardActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val first = activity.supportFragmentManager.findFragmentById(R.id.modal_frame)
        assertTrue(first is WizardCurrencyFragment)

        first!!.requireView().findViewById<android.view.View>(R.id.btnDone).performClick()
        for (i in 1..30) {
            ShadowLooper.idleMainLooper()
            if (activity.supportFragmentManager.findFragmentById(R.id.modal_frame) !is WizardCurrencyFragment) break
            Thread.sleep(100)
        }
        val next = activity.supportFragmentManager.findFragmentById(R.id.modal_frame)
        assertTrue(next is WizardPollFragment)

        // The poll's "next" without an answer chosen: the poll stays, with its error.
        next!!.requireView().findViewById<View>(R.id.btnNext).performClick()
        ShadowLooper.idleMainLooper()
        val error = next.requireView().findViewById<TextView>(R.id.tvError)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(activity.getString(R.string.wizardPoll_errorChooseAnswer), error.text.toString())

        // Each later step is skipped as its button does; the setup step has no button and goes on by itself.
        val skips = mapOf(WizardPollFragment::class to R.id.btnSkip, WizardConnectionIntroFragment2::class to R.id.btnSkip,
            WizardSmsParsingFragment::class to R.id.skip_button)
        val seen = mutableSetOf<Any>()
        var reachedMain = false
        val looper = shadowOf(Looper.getMainLooper())
        for (i in 1..600) {
            // The main thread's tasks and frames in their order, a bounded number at a time: the subscription step's
            // spinner turns without end, so an idle (which runs frames until none is left) would never return.
            for (task in 1..500) if (looper.isIdle) break else looper.runOneTask()
            val step = activity.supportFragmentManager.findFragmentById(R.id.modal_frame)
            step?.let { seen += it::class }
            val shown = step?.childFragmentManager?.findFragmentById(R.id.container) ?: step
            skips[shown?.let { it::class }]?.let { shown!!.view?.findViewById<View>(it)?.performClick() }
            reachedMain = shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name
            if (reachedMain) break
            Thread.sleep(50)
        }
        assertTrue("steps shown: $seen", WizardSetupFragment::class in seen)
        assertTrue(reachedMain)
    }

    @Test
    fun aConnectionScreenThatComesWhileTheWizardIsStoppedIsShownOnItsReturn() {
        val signIn = SignInActivityTest.proceed("anna", "secret1")
        val wizard = Robolectric.buildActivity(WizardActivity::class.java, shadowOf(signIn).nextStartedActivity).setup()
        fun step() = wizard.get().supportFragmentManager.findFragmentById(R.id.modal_frame)
        ShadowLooper.idleMainLooper()
        step()!!.requireView().findViewById<View>(R.id.btnDone).performClick() // the currency, then the poll skipped
        var skipped = false
        for (i in 1..100) {
            ShadowLooper.idleMainLooper()
            val s = step()
            if (s is WizardPollFragment && !skipped) skipped = s.requireView().findViewById<View>(R.id.btnSkip).performClick()
            if (s is WizardConnectionMainFragment && s.childFragmentManager.findFragmentById(R.id.container) != null) break
            Thread.sleep(50)
        }
        val connection = step() as WizardConnectionMainFragment
        wizard.pause().stop()
        // The view model's next screen comes while the wizard is stopped, as its loads may end then.
        connection.showDataEntryMethod(WizardConnectionViewState.DataEntryMethod.MANUAL)
        ShadowLooper.idleMainLooper()
        wizard.start().resume()
        ShadowLooper.idleMainLooper()
        assertTrue(connection.childFragmentManager.findFragmentById(R.id.container) is WizardConnectionEntryMethodFragment)
    }

    @Test
    fun theCurrencyStepAndItsPickerNameTheCurrenciesInEnglish() {
        val signIn = SignInActivityTest.proceed("anna", "secret1")
        val activity = Robolectric.buildActivity(WizardActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val step = activity.supportFragmentManager.findFragmentById(R.id.modal_frame)!!.requireView()
        assertEquals("Russian ruble", step.findViewById<InstrumentCell>(R.id.viewSelectedCurrency).text)

        step.findViewById<View>(R.id.btnChooseCurrency).performClick()
        ShadowLooper.idleMainLooper()
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<EditText>(R.id.etSearch).setText("Euro")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the search waits for half a second of quiet
        val list = picker.findViewById<RecyclerView>(R.id.rvListOptions)
        fun names() = (0 until list.childCount).map { (list.getChildAt(it) as InstrumentCell).text }
        assertTrue(names().toString(), ru.dalretra.android.SignedIn.waitFor(3) { names() == listOf("Euro") })
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            SignInActivityTest.startServer()
        }
    }
}
