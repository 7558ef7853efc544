package base

import android.os.Bundle
import mvp.Presenter
import mvp.PresenterView
import java.lang.ref.WeakReference

/**
 * A screen's presenter with a typed view (held weakly), listener and interactor, driven by its
 * activity through the mvp lifecycle.
 */
abstract class BasePresenter<V : PresenterView, L : Any, I : Any> : Presenter {
    private var viewRef: WeakReference<V>? = null
    private lateinit var listener: L
    private lateinit var interactor: I

    fun getView(): V? = viewRef?.get()

    fun setListener(view: V) {
        viewRef = WeakReference(view)
    }

    fun setRouter(router: L) {
        listener = router
    }

    fun listener(): L = listener

    fun setInteractor(interactor: I) {
        this.interactor = interactor
    }

    fun getInteractor(): I = interactor

    override fun onCreate(extras: Bundle?) {
    }

    override fun saveState(state: Bundle) {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }
}
