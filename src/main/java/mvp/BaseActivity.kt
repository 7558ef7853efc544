/*
 * Activity base that keeps its presenter across recreation and forwards the activity lifecycle to
 * it. Each instance takes a key from BasePresenter.counter. onSaveInstanceState writes the key
 * into the bundle and parks the presenter in BasePresenter's static map under it. onCreate reads
 * the key back, takes the parked presenter out and passes it to setupOutput or assigns it
 * directly.
 */
package mvp

import activity.host.ToolbarActivity
import android.os.Bundle

abstract class BaseActivity<P : Presenter> : ToolbarActivity(), PresenterView {

    /**
     * Replaced in onCreate by the saved key when the activity is restored.
     */
    private var instanceKey = BasePresenter.counter++
    lateinit var output: P

    /**
     * Gets the parked presenter only if it is a BasePresenter, otherwise null; must leave output
     * assigned, since onCreate reads it right after.
     */
    protected abstract fun setupOutput(restoredPresenter: P?)

    /** Sets the content; runs in onCreate before the presenter is set up. */
    protected open fun setupViews() {
    }

    fun attachPresenter(presenter: P) {
        output = presenter
    }

    fun setHomeAsUpEnabled(enabled: Boolean) = setBackEnabled(enabled)

    fun setScreenTitle(title: String) = setActionBarTitle(title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        savedInstanceState?.let {
            val key = it.getInt(BasePresenter.counterKey, -1)
            if (key >= 0) {
                instanceKey = key
                // Later views must not be handed a key already held by a restored view.
                if (BasePresenter.counter <= key) BasePresenter.counter = key + 1
            }
        }
        // A presenter parked by onSaveInstanceState survives the activity being recreated
        val restoredPresenter = BasePresenter.getPresenter(instanceKey) as? P
        // Cleared at once, so the map holds a presenter only between save and restore.
        BasePresenter.putPresenter(instanceKey, null)
        if (restoredPresenter != null) {
            if (restoredPresenter is BasePresenter) setupOutput(restoredPresenter) else output = restoredPresenter
        } else {
            setupOutput(null)
        }
        (output as? BasePresenter)?.setView(this)
        output.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a finishing activity drops its entry; one being recreated keeps the presenter it
        // parked.
        if (isFinishing) {
            BasePresenter.putPresenter(instanceKey, null)
        }
        output.onDestroy()
    }

    /**
     * When finishing, neither the key nor the presenter is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (if (isFinishing) null else outState?.also {
            it.putInt(BasePresenter.counterKey, instanceKey)
            output.saveState(it)
            BasePresenter.putPresenter(instanceKey, output)
        })
    }

    override fun onStart() {
        super.onStart()
        output.onStart()
    }

    override fun onStop() {
        super.onStop()
        output.onStop()
    }
}
