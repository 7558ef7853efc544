package ru.dalretra.android.presentation.view.wizard

import androidx.work.testing.WorkManagerTestInitHelper
import app.session.SessionStorage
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
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.auth.SignInActivityTest
import ru.dalretra.android.presentation.view.wizard.currency.WizardCurrencyFragment
import ru.dalretra.android.presentation.view.wizard.poll.WizardPollFragment

/** The wizard opens on its first step, the currency, and goes on to the next step once one is chosen. */
@RunWith(RobolectricTestRunner::class)
class WizardActivityTest {
    @Before
    fun workManagerAndNoSession() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        SessionStorage.clearSession()
    }

    @Test
    fun choosingTheCurrencyLeadsToTheNextStep() {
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
        assertTrue(next !is WizardCurrencyFragment)
        assertTrue(next is WizardPollFragment || activity.isFinishing)
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            SignInActivityTest.startServer()
        }
    }
}
