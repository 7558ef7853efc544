package ru.dalretra.android.zenplugin

import android.os.Handler
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.liquidplayer.javascript.JSContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The plugin scripts' event loop: timers, ticks and the exit that ends a plugin run. */
@RunWith(RobolectricTestRunner::class)
class JsEventLoopTest {
    private val context = JSContext()
    private val loop = JsEventLoop(context, Handler(Looper.getMainLooper()))
    private var exit: Pair<Int, Throwable?>? = null

    init {
        loop.setExitHandler { code, error -> exit = code to error }
        loop.attachContext(context)
    }

    private fun number(name: String) = context.property(name).toNumber()

    @Test
    fun aTimerFiresAfterItsDelayThenTheLoopExits() {
        context.evaluateScript(
            "var order = ''; setTimeout(function () { order += 't'; }, 1000);" +
                " process.nextTick(function () { order += 'n'; }); var cancelled = setTimeout(function () { order += 'x'; }, 10);" +
                " clearTimeout(cancelled);"
        )
        loop.pump()
        assertEquals("n", context.property("order").toString())
        assertNull(exit)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("nt", context.property("order").toString())
        assertEquals(0, exit!!.first)
    }

    @Test
    fun aThrowingCallbackEndsTheLoopWithCodeOne() {
        context.evaluateScript("var runs = 0; setInterval(function () { runs++; throw new Error('bank down'); }, 100);")
        loop.pump()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1.0, number("runs"), 0.0)
        assertEquals(1, exit!!.first)
        assertEquals("Error: bank down", exit!!.second!!.message)
    }

    @Test
    fun clearingATimerNotSetYetLeavesTheFirstTimerRunning() {
        context.evaluateScript("var fired = false, timer; setTimeout(function () { fired = true; }, 10); clearTimeout(timer);")
        loop.pump()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("true", context.property("fired").toString())
    }
}
