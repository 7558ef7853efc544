package base

import activity.host.ToolbarActivity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import ru.dalretra.android.viper.base.BaseViewOutput

/**
 * A screen driven by a presenter that outlives its recreation: the presenter is parked under the
 * screen's key while the screen is rebuilt and handed back to [attachPresenter].
 */
abstract class BaseActivity<P : BaseViewOutput> : ToolbarActivity() {
    private var key = counter++
    private var currentPresenter: P? = null

    val presenter: P
        get() = currentPresenter!!

    fun setPresenter(presenter: P) {
        currentPresenter = presenter
    }

    fun bindPresenter(presenter: P) = setPresenter(presenter)

    /** Started and not finishing. */
    val isActive: Boolean
        get() = !isFinishing && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    var toolbarTitle: String? = null
        set(value) {
            field = value
            setActionBarTitle(value)
        }

    fun setHomeButtonEnabled(enabled: Boolean) = setBackEnabled(enabled)

    /** Sets the content; runs before the toolbar is set up. */
    protected abstract fun initViews()

    /** Sets [presenter], from the one kept over a recreation when there is one. */
    protected abstract fun attachPresenter(presenter: P?)

    /** True when the screen took the back press itself. */
    protected open fun handleBack(): Boolean = false

    override fun beforeToolbarInit() {
        initViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getInt(KEY, -1)?.takeIf { it >= 0 }?.let { key = it }
        @Suppress("UNCHECKED_CAST")
        attachPresenter(parked.remove(key) as P?)
        presenter.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!isFinishing) {
            outState.putInt(KEY, key)
            presenter.onSaveState(outState)
            parked[key] = presenter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) parked.remove(key)
        presenter.onDestroy()
    }

    override fun onBackPressed() {
        if (!handleBack()) super.onBackPressed()
    }

    companion object {
        private const val KEY = "base.BaseActivity.key"
        private var counter = 0
        private val parked = HashMap<Int, BaseViewOutput>()
    }
}
