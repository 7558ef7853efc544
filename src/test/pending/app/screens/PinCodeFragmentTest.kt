package app.screens

import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.QueuedCallback

/** The PIN screen checks the stored PIN: a wrong one keeps it shut, the right one opens it. */
@RunWith(RobolectricTestRunner::class)
class PinCodeFragmentTest {
    @Test
    fun refusesWrongPinAndOpensOnRightOne() {
        DalreTra.setPinUsed(true)
        DalreTra.setPin("1234")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = PinCodeFragment()
        var opened = false
        fragment.addResultCallback(object : QueuedCallback() {
            override fun onResult(vararg results: Any?) { opened = true }
        })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        fun enter(pin: String) = pin.forEach { digit ->
            fragment.onClick(View(activity).apply { tag = digit.toString() })
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        enter("1111")
        assertFalse(opened)
        enter("1234")
        assertTrue(opened)
    }
}
