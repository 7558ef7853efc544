/*
 * Presenter base that holds its view weakly and defers work until started. runWhenStarted runs a
 * listener at once while started, else queues it for onStart to run in order; onStop clears the
 * flag, so later calls queue again. The companion holds the key counter, bundle key and static map
 * that views use to park presenters across recreation.
 */
package mvp

import android.os.Bundle
import java.lang.ref.WeakReference

abstract class BasePresenter : Presenter {

    private var started = false
    private var pendingActions: ArrayList<(() -> Unit)>? = null

    lateinit var router: Any
    lateinit var interactor: Any

    fun runWhenStarted(listener: () -> Unit) {
        if (started) {
            listener()
        } else {
            if (pendingActions == null) {
                pendingActions = ArrayList()
            }
            pendingActions?.add(listener)
        }
    }

    override fun onCreate(extras: Bundle?) {
    }

    override fun saveState(state: Bundle) {
    }

    override fun onStart() {
        started = true
        // The list is detached before running, so a listener calling runWhenStarted runs at once
        // instead of joining the list being iterated.
        val actions = pendingActions
        pendingActions = null
        actions?.forEach {
            it()
        }
    }

    override fun onStop() {
        started = false
    }

    override fun onDestroy() {
    }

    fun setView(view: PresenterView?) {
        // Weakly held, so getView returns null once the view has been collected.
        viewRef = if (view != null) WeakReference(view) else null
    }

    fun getView(): PresenterView? {
        return viewRef?.get()
    }

    private var viewRef: WeakReference<PresenterView>? = null

    companion object {
        var counter = 0
        val counterKey = "BasePresenterCounterKey"

        // Presenters kept while their views are being recreated, by instance key
        private val presenters = HashMap<Int, Any>()
        /**
         * Passing null removes the key; views use this to clear their slot.
         */
        fun putPresenter(key: Int, presenter: Any?) {
            if (presenter != null) {
                presenters[key] = presenter
            } else {
                presenters.remove(key)
            }
        }

        fun getPresenter(key: Int) = presenters[key]
    }
}
