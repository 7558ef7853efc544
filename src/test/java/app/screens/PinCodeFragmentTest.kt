package app.screens

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.activities.signIn

/** The PIN screen checks the stored PIN: a wrong one keeps it shut, the right one opens it. */
@RunWith(RobolectricTestRunner::class)
class PinCodeFragmentTest {
    @Test
    fun refusesWrongPinAndOpensOnRightOne() {
        signIn()
        DalreTra.setPinUsed(true)
        DalreTra.setPin("1234")
        // The program lays the PIN screen over the main screen as it starts.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentByTag(PinCodeFragment::class.java.name) as PinCodeFragment

        fun enter(pin: String) = pin.forEach { digit ->
            fragment.onClick(View(activity).apply { tag = digit.toString() })
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        enter("1111")
        assertTrue(fragment.isAdded)
        enter("1234")
        assertFalse(fragment.isAdded)
    }

    @Test
    fun wrongPinsCountAcrossALeaveOfTheApp() {
        signIn()
        DalreTra.setPinUsed(true)
        DalreTra.setPin("1234")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun enter(pin: String) {
            val fragment = controller.get().supportFragmentManager.findFragmentByTag(PinCodeFragment::class.java.name) as PinCodeFragment
            pin.forEach { digit ->
                fragment.onClick(View(controller.get()).apply { tag = digit.toString() })
                ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        }
        repeat(3) { enter("1111") }
        // The user leaves the app and comes back: the PIN screen is laid over it anew.
        controller.pause().stop().restart().resume()
        ShadowLooper.idleMainLooper()
        repeat(2) { enter("1111") }
        // The fifth wrong PIN in all logs out, which erases the PIN.
        assertEquals("", DalreTra.getPin())
    }
}
