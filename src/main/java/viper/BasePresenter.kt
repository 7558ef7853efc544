package viper

import android.os.Bundle
import mvp.PresenterView
import ru.dalretra.android.viper.base.BaseViewOutput
import java.lang.ref.WeakReference

/**
 * A screen's presenter: its view (held weakly, so a destroyed screen is not kept), router and
 * interactor, with lifecycle callbacks that do nothing unless overridden.
 */
abstract class BasePresenter : BaseViewOutput {
    private var viewRef: WeakReference<PresenterView>? = null

    var view: PresenterView?
        get() = viewRef?.get()
        set(value) {
            viewRef = value?.let { WeakReference(it) }
        }

    lateinit var router: Any
    lateinit var interactor: Any

    override fun onCreate(state: Bundle?) {
    }

    override fun onStart() {
    }

    override fun onSaveState(state: Bundle) {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }
}
