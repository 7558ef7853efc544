package ru.dalretra.android.presentation.view.wizard

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.wizard.currency.WizardCurrencyFragment
import ru.dalretra.android.presentation.view.wizard.poll.WizardPollFragment

/** The wizard opens on its first step, the currency, and goes on to the next step once one is chosen. */
@RunWith(RobolectricTestRunner::class)
class WizardActivityTest {
    @Test
    fun choosingTheCurrencyLeadsToTheNextStep() {
        val activity = Robolectric.buildActivity(WizardActivity::class.java).setup().get()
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
}
