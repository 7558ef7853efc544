/*
 * Base presenter holding a weakly referenced view, an injected router and interactor, and a
 * started flag set by onStart and cleared by onStop. Listeners added while stopped run once at the
 * next onStart. The companion holds the shared key counter and the map of outputs parked while
 * their view is recreated.
 */
package ru.dalretra.android.viper.base

import android.os.Bundle

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

import javax.inject.Inject

abstract class BasePresenter<View : BaseViewInput, Router : Any, Interactor : Any> : BaseViewOutput {
    /**
     * Weak, so a destroyed view can be collected even while the presenter is cached.
     */
    private var mView: WeakReference<View>? = null
    private var mOnStartListeners: ArrayList<() -> Unit>? = null
    private var mStarted: Boolean = false

    var view: View?
        get() = mView?.get()
        set(value) {
            mView = if (value == null) null else WeakReference<View>(value)
        }

    val started: Boolean
        get() = mStarted

    @Inject
    lateinit var router: Router
    @Inject
    lateinit var interactor: Interactor

    /**
     * Runs at once when started; otherwise queues the listener for the next onStart.
     */
    fun addOnStartListener(listener: () -> Unit) {
        if (mStarted)
            listener()
        else {
            if (mOnStartListeners == null)
                mOnStartListeners = ArrayList()

            mOnStartListeners?.add(listener)
        }
    }

    override fun onCreate(state: Bundle?) {

    }

    override fun onStart() {
        mStarted = true
        // The queue is detached before running, so each queued listener runs only once; listeners
        // added during the run see started as true and run immediately.
        val listeners = mOnStartListeners
        mOnStartListeners = null
        listeners?.forEach {
            it()
        }
    }

    override fun onSaveState(state: Bundle) {

    }

    override fun onStop() {
        mStarted = false
    }

    override fun onDestroy() {
    }

    companion object {
        var counter: Int = 0
        val COUNTER_KEY = "BasePresenterCounterKey"

        // Outputs kept across view recreation, keyed by the view's counter
        private val cache = HashMap<Int, Any>()

        fun getInstance(id: Int): Any? {
            return cache[id]
        }

        fun setInstance(id: Int, presenter: Any?) {
            // Null removes the key, so a later getInstance returns null.
            if (presenter != null) cache[id] = presenter else cache.remove(id)
        }
    }
}
