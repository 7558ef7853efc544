/*
 * Fragment counterpart of BaseActivity: it saves an instance key in the bundle and parks its
 * presenter in BasePresenter's static map so the presenter survives recreation. onCreate also
 * treats an output assigned earlier on this instance as restored when the map is empty.
 * attachOutput assigns a restored presenter itself and otherwise calls onOutputMissing. Presenter
 * lifecycle calls follow the fragment's.
 */
package mvp

import android.os.Bundle
import ru.dalretra.android.fragments.BaseZenFragment

abstract class MvpFragment<T : Presenter>() : BaseZenFragment(), PresenterView {

    private var instanceKey = BasePresenter.counter++
    lateinit var output: Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            val key = it.getInt(BasePresenter.counterKey, -1)
            if (key >= 0) {
                // Restored fragments reuse their saved key.
                instanceKey = key
                // Later views must not be handed a key already held by a restored view.
                if (BasePresenter.counter <= key) BasePresenter.counter = key + 1
            }
        }
        val restoredPresenter = BasePresenter.getPresenter(instanceKey) as? Presenter
            ?: (if (this::output.isInitialized) output else null)
        // Cleared at once, so the map holds a presenter only between save and restore.
        BasePresenter.putPresenter(instanceKey, null)
        if (restoredPresenter != null) {
            if (restoredPresenter is BasePresenter) attachOutput(restoredPresenter) else output = restoredPresenter
        } else {
            attachOutput(null)
        }
        (output as? BasePresenter)?.setView(this)
        output.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isDestroyedOrFinishing()) {
            BasePresenter.putPresenter(instanceKey, null)
        }
        output.onDestroy()
    }

    protected open fun attachOutput(restoredPresenter: Presenter?) {
        if (restoredPresenter != null) {
            output = restoredPresenter
        } else {
            // An override must assign output, or the setView and onCreate calls that follow fail
            // on the uninitialized lateinit.
            onOutputMissing()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.let {
            // When isDestroyedOrFinishing is true, no key is saved and no presenter is parked.
            if (!isDestroyedOrFinishing()) {
                it.putInt(BasePresenter.counterKey, instanceKey)
                output.saveState(it)
                BasePresenter.putPresenter(instanceKey, output)
            }
        }
    }

    protected open fun onOutputMissing() {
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
