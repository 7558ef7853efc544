/*
 * Fragment counterpart of the activity base, starting the same restore-or-inject sequence in
 * onActivityCreated. Its finishing test also covers a fragment being removed, which decides
 * whether the output is parked on save or released on destroy.
 */
package ru.dalretra.android.viper.base

import android.os.Bundle

import javax.inject.Inject

import ru.dalretra.android.fragments.ZenFragment

abstract class BaseFragment<T : BaseViewOutput> : ZenFragment(), BaseViewInput {

    // Key under which the output survives fragment recreation
    var counter = BasePresenter.counter++
    fun isFinishing() = ((activity != null && activity.isFinishing) || isRemoving)

    @Inject
    lateinit var output: T

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        savedInstanceState?.getInt(BasePresenter.COUNTER_KEY, -1)?.apply {
            if (this >= 0) {
                this@BaseFragment.counter = this
                // Later views must not be handed a key already held by a restored view.
                if (BasePresenter.counter <= this) BasePresenter.counter = this + 1
            }
        }
        // When the cache is empty but output is already set, that output is reused instead of
        // calling onInject again.
        var o = BasePresenter.getInstance(counter) as? BaseViewOutput ?: if (this::output.isInitialized) output else null
        BasePresenter.setInstance(counter, null)
        if (o != null) {
            // Presenters pass through inject so subclasses can intercept reuse; other outputs are
            // assigned directly.
            if (o is BasePresenter<*, *, *>) inject(o as T) else output = o as T
        } else
            inject(null)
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
        // Output is kept only when the fragment is going to be recreated
        val state = if (isFinishing()) null else outState
        state?.putInt(BasePresenter.COUNTER_KEY, this.counter)
        state?.let {
            output.onSaveState(it)
            BasePresenter.setInstance(this.counter, output)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the cache entry only when nothing will restore it.
        if (isFinishing()) BasePresenter.setInstance(this.counter, null)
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
}
