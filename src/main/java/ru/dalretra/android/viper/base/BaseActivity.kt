/*
 * Base activity that keeps its output alive across recreation. On create it restores its key from
 * saved state, takes any output parked under that key in the presenter cache or else calls the
 * injection hook, then sets itself as a presenter's view and forwards each lifecycle call. On save
 * it parks the output again unless finishing, and a finishing destroy drops it.
 */
package ru.dalretra.android.viper.base

import android.os.Bundle

import javax.inject.Inject

import ru.dalretra.android.DalreTra
import activity.host.ToolbarActivity
import ru.dalretra.android.viper.di.components.ApplicationComponent
import ru.dalretra.android.viper.di.modules.ActivityModule

abstract class BaseActivity<T : BaseViewOutput> : ToolbarActivity(), BaseViewInput {

    private var mInjected = false
    // Key under which the output survives activity recreation
    var counter = BasePresenter.counter++

    @Inject
    lateinit var output: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing key yields -1 and is ignored, keeping the key given at construction; a saved 3
        // replaces it and lifts the shared counter to at least 4.
        savedInstanceState?.getInt(BasePresenter.COUNTER_KEY, -1)?.apply {
            if (this >= 0) {
                this@BaseActivity.counter = this
                // Later views must not be handed a key already held by a restored view.
                if (BasePresenter.counter <= this) BasePresenter.counter = this + 1
            }
        }
        val o = BasePresenter.getInstance(this.counter) as? BaseViewOutput
        // Removed right after reading, so the cache holds nothing while a live view owns the
        // output; the next save parks it again.
        BasePresenter.setInstance(this.counter, null)
        if (o != null) {
            // A presenter goes through the overridable inject; any other output is assigned
            // directly.
            if (o is BasePresenter<*, *, *>) inject(o as T) else output = o as T
        } else
            inject(null)
        // Only presenters hold a view, and they hold it weakly, so the replaced activity is not
        // kept alive.
        val p = output as? BasePresenter<BaseViewInput, *, *>
        p?.view = this
        output.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        output.onStart()
    }

    override fun onStop() {
        super.onStop()
        output.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Output is kept only when the activity is going to be recreated
        val state = if (isFinishing) null else outState
        state?.putInt(BasePresenter.COUNTER_KEY, this.counter)
        state?.apply {
            output.onSaveState(this)
            BasePresenter.setInstance(this@BaseActivity.counter, output)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // No recreated activity will reclaim the key, so its parked output is released.
        if (isFinishing) BasePresenter.setInstance(this.counter, null)
        output.onDestroy()
    }

    protected open fun inject(p: T?) {
        if (p != null)
            output = p
        else
            onInject()
    }

    protected open fun onInject() {
    }

    val activityModule: ActivityModule
        get() {
            // Each read builds a new module.
            return ActivityModule(this)
        }

    val applicationComponent: ApplicationComponent
        get() = (this.application as DalreTra).component


}
