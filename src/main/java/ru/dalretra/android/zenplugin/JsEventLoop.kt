/*
 * Runs a Node-style event loop for a JavaScript context on an Android Looper thread. attachContext
 * installs setTimeout, setInterval, clearTimeout, clearInterval, setImmediate and
 * process.nextTick/exit as JS globals that call back into this object, which queues JS functions
 * or posts runnables to a Handler. pump drains ticks, then immediates, and exits when nothing is
 * pending; if the loop prepared its own Looper, pump then blocks in Looper.loop until shutdown
 * quits it. Each timer firing calls pump again. shutdown closes every held JS value, cancels
 * runnables, unregisters contexts and calls the exit handler once.
 */
package ru.dalretra.android.zenplugin

import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.concurrent.CountDownLatch
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSValue

class JsEventLoop(context: JSContext, handler: Handler?) :
    JSObject(context, JSEventLoopInterface::class.java), JSEventLoopInterface {
    /**
     * Once true, nothing new is queued; callbacks that arrive afterwards are closed instead.
     */
    private var closed = false
    private var looping = false
    private var currentScript: JSFunction? = null
    private var exitHandler: ((Int, Throwable?) -> Unit)? = null
    /**
     * Set only when ensureHandler had to call Looper.prepare; only then does pump enter
     * Looper.loop and shutdown quit it.
     */
    private var ownsLooper = false
    /**
     * Shared counter for timer ids and allocateId; ids start at 0 and only grow, so -1 is never a
     * real id.
     */
    private var nextId = 0L
    private var errorHandler: ((Throwable) -> Unit)? = null

    @Volatile
    private var handler: Handler? = handler

    /**
     * Timer id to its JS function; the function is closed on cancel, on one-shot completion or on
     * shutdown.
     */
    private var jsCallbacks = HashMap<Long, Any>()
    /**
     * Every key counts as pending work in pump, so the loop stays alive while any remain; a null
     * value is an id reserved by allocateId with nothing posted.
     */
    private var pendingRunnables = HashMap<Long, Runnable?>()
    private var contexts = ArrayList<JSContext>()
    private var pendingTicks = ArrayList<JSFunction>()
    private var pendingImmediates = ArrayList<JSFunction>()
    /**
     * Values kept alive by retainValue until shutdown closes them.
     */
    private var pendingValues = ArrayList<JSValue>()

    /**
     * A null or undefined id maps to -1, which matches no entry; a reserved id whose runnable is
     * null is also left in place, since the lookup returns early.
     */
    private fun cancelTimer(timer: JSValue) {
        val id = if (timer.isNull() || timer.isUndefined()) -1L else timer.toNumber().toLong()
        closeValue(timer)
        val runnable = pendingRunnables[id] ?: return
        ensureHandler().removeCallbacks(runnable)
        closeValue(jsCallbacks[id] as JSValue?)
        pendingRunnables.remove(id)
        jsCallbacks.remove(id)
    }

    private fun closeValue(value: JSValue?) {
        // The function currently executing is never closed here, so a shutdown triggered from
        // inside a callback cannot close it mid-call; errors from close are swallowed.
        if (value === currentScript) return
        try {
            value?.close()
        } catch (e: Throwable) {}
    }

    /**
     * Prepares a Looper for the current thread only when no Handler was given and the thread has
     * none; the no-argument Handler then binds to this thread's Looper.
     */
    private fun ensureHandler(): Handler {
        if (handler == null && Looper.myLooper() == null) {
            Looper.prepare()
            ownsLooper = true
        }
        if (handler == null) {
            handler = Handler()
        }
        return handler!!
    }

    /**
     * A thrown error shuts the loop down with code 1 and passes the exception to the exit handler;
     * the returned value is closed.
     */
    private fun runScript(script: JSFunction) {
        currentScript = script
        try {
            closeValue(script.call())
        } catch (e: Throwable) {
            shutdown(1, e)
        }
        currentScript = null
    }

    /**
     * The list is swapped out before each batch, so immediates added while it runs wait for the
     * next pass; ticks are drained after every batch, so a nextTick queued by an immediate runs
     * before the next immediates.
     */
    private fun drainImmediates() {
        while (pendingImmediates.size > 0) {
            val immediates = pendingImmediates
            pendingImmediates = ArrayList()
            for (immediate in immediates) {
                if (closed) return
                runScript(immediate)
                closeValue(immediate)
            }
            drainTicks()
        }
    }

    /**
     * Swaps the list out before each batch, so ticks queued by a tick are run by the next
     * iteration of the while loop.
     */
    private fun drainTicks() {
        while (pendingTicks.size > 0) {
            val ticks = pendingTicks
            pendingTicks = ArrayList()
            for (tick in ticks) {
                if (closed) return
                runScript(tick)
                closeValue(tick)
            }
        }
    }

    /**
     * The id is taken even when closed or when the callback is not a function, so the caller
     * always gets a number back: the first timer returns 0 and the next returns 1. The delay is
     * truncated, so 10.7 ms becomes 10.
     */
    private fun scheduleTimer(callback: JSValue, millis: JSValue, repeat: Boolean): JSValue {
        val id = nextId++
        val result = JSValue(callback.getContext(), id)
        if (closed) {
            closeValue(callback)
            closeValue(millis)
            return result
        }
        val function = callback.toFunction() ?: return result
        val delay = millis.toNumber().toLong()
        val runnable: Runnable = object : Runnable {
            override fun run() {
                // A cancelled timer has no entry any more, so a run that was already queued does
                // nothing.
                if (closed || pendingRunnables[id] == null) return
                runScript(function)
                if (closed) closeValue(callback)
                // The identity check confirms the timer was not cleared during its own callback.
                // An interval reposts with the same delay after the callback finishes, so the
                // period runs from the end of each call.
                if (!closed && pendingRunnables[id] == this) {
                    if (repeat) {
                        ensureHandler().postDelayed(this, delay)
                    } else {
                        closeValue(jsCallbacks[id] as JSValue?)
                        pendingRunnables.remove(id)
                        jsCallbacks.remove(id)
                    }
                }
                // Runs ticks and immediates queued by the callback and checks whether the loop
                // should now exit.
                pump()
            }
        }
        pendingRunnables[id] = runnable
        jsCallbacks[id] = function
        ensureHandler().postDelayed(runnable, delay)
        closeValue(millis)
        return result
    }

    fun setErrorHandler(onError: ((Throwable) -> Unit)?) {
        errorHandler = onError
    }

    fun setExitHandler(callback: ((Int, Throwable?) -> Unit)?) {
        exitHandler = callback
    }

    fun retainValue(value: JSValue) {
        if (closed) {
            closeValue(value)
        } else {
            pendingValues.add(value)
        }
    }

    /**
     * Repeat calls return at once. The exit handler is cleared before it is invoked, so it runs at
     * most once even if it calls back in.
     */
    fun shutdown(code: Int, e: Throwable?) {
        if (closed) return
        closed = true
        for (runnable in pendingRunnables.values) {
            if (runnable != null) {
                ensureHandler().removeCallbacks(runnable)
            }
        }
        for (c in contexts) {
            loopByContext.remove(c)
        }
        for ((_, value) in jsCallbacks.entries) {
            closeValue(value as JSValue?)
        }
        jsCallbacks = HashMap()
        pendingRunnables = HashMap()
        contexts = ArrayList()
        for (t in pendingTicks) {
            closeValue(t)
        }
        pendingTicks = ArrayList()
        for (t in pendingImmediates) {
            closeValue(t)
        }
        pendingImmediates = ArrayList()
        for (v in pendingValues) {
            closeValue(v)
        }
        pendingValues = ArrayList()
        // The Looper is quit only when this loop prepared it and is blocked inside Looper.loop.
        if (looping && ownsLooper) {
            val looper = Looper.myLooper()
            looper?.quit()
            looping = false
        }
        val callback = exitHandler ?: return
        exitHandler = null
        callback.invoke(code, e)
    }

    /**
     * Stores this object as _eventLoop in the context, then evaluates a wrapper that forwards two
     * arguments per call to the matching method here.
     */
    fun attachContext(context: JSContext) {
        context.property("_eventLoop", this)
        // Exposes the timer and process functions of this loop as JS globals
        closeValue(
                context.evaluateScript(
                        """
            (function () {
                function _bind(self, key) {
                    self[key] = function (arg1, arg2) {
                        return _eventLoop[key](arg1, arg2);
                    };
                }
                if (typeof this.process === 'undefined') {
                    this.process = {};
                }
                _bind(this, 'setTimeout');
                _bind(this, 'setInterval');
                _bind(this, 'clearTimeout');
                _bind(this, 'clearInterval');
                _bind(this, 'setImmediate');
                _bind(this.process, 'nextTick');
                _bind(this.process, 'exit');
                this.process.platform = 'android';
            })();
            """
                )
        )
        contexts.add(context)
        loopByContext[context] = this
    }

    fun isClosed(): Boolean {
        return closed
    }

    /**
     * Only Long ids are handled, others are ignored. The runnable is not removed from the Handler,
     * but a late run finds no entry and returns. The pump that follows can end the loop if this
     * was the last pending item.
     */
    fun cancelById(id: Any) {
        if (closed) return
        if (id is Long) {
            pendingRunnables.remove(id)
            closeValue(jsCallbacks.remove(id) as JSValue?)
            pump()
        }
    }

    // Reserves an id without a runnable, which keeps the loop from exiting until it is cancelled
    fun allocateId(): Any {
        val id = nextId++
        if (!closed) {
            pendingRunnables[id] = null
        }
        return id
    }

    /**
     * With no ticks, immediates or ids left, exit(null) shuts down with code 0 before Looper.loop
     * could be entered.
     */
    fun pump() {
        ensureHandler()
        drainTicks()
        drainImmediates()
        if (pendingTicks.size == 0 &&
                        pendingImmediates.size == 0 &&
                        pendingRunnables.size == 0
        ) {
            exit(null)
        }
        if (ownsLooper && !looping && !closed) {
            looping = true
            Looper.loop()
            looping = false
        }
    }

    /**
     * An error from the lambda goes to the error handler, or is rethrown on the Handler thread
     * when none is set.
     */
    fun post(lambda: () -> Unit) {
        ensureHandler()
                .post({
                    try {
                        lambda.invoke()
                    } catch (e: Throwable) {
                        val onError = errorHandler ?: throw e
                        onError.invoke(e)
                    }
                })
    }

    /**
     * On the Looper's own thread the lambda runs inline, since posting and waiting there would
     * block forever. Other threads block on the latch and get any exception rethrown.
     */
    fun runOnLoopAndWait(lambda: () -> Any?): Any? {
        if (Looper.myLooper() == ensureHandler().getLooper()) {
            return lambda.invoke()
        }
        val latch = CountDownLatch(1)
        var result: Any? = null
        var error: Throwable? = null
        ensureHandler()
                .post({
                    try {
                        result = lambda.invoke()
                    } catch (e: Throwable) {
                        error = e
                    }
                    latch.countDown()
                })
        latch.await()
        if (error != null) {
            throw error as Throwable
        }
        return result!!
    }

    override fun clearInterval(id: JSValue) {
        cancelTimer(id)
    }

    override fun clearTimeout(id: JSValue) {
        cancelTimer(id)
    }

    /**
     * Null or undefined gives 0, a number is truncated (2.9 gives 2), and any other value gives 1.
     */
    override fun exit(exitCode: JSValue?) {
        val code =
                if (exitCode == null || exitCode.isNull() || exitCode.isUndefined()) 0
                else if (exitCode.isNumber()) exitCode.toNumber().toInt() else 1
        shutdown(code, null)
        closeValue(exitCode)
    }

    override fun nextTick(callback: JSValue) {
        if (closed) {
            closeValue(callback)
            return
        }
        // A value that is not a function is dropped without being queued.
        val function = callback.toFunction() ?: return
        pendingTicks.add(function)
    }

    override fun setImmediate(callback: JSValue) {
        if (closed) {
            closeValue(callback)
            return
        }
        val function = callback.toFunction() ?: return
        pendingImmediates.add(function)
    }

    override fun setInterval(callback: JSValue, millis: JSValue): JSValue {
        return scheduleTimer(callback, millis, true)
    }

    override fun setTimeout(callback: JSValue, millis: JSValue): JSValue {
        return scheduleTimer(callback, millis, false)
    }

    /**
     * Registry shared by all loops and filled by attachContext; access is synchronized because the
     * map is not tied to one loop's thread.
     */
    private companion object {
        private val loopByContext =
                Collections.synchronizedMap(HashMap<JSContext, ru.dalretra.android.zenplugin.JsEventLoop>())
    }
}
