package mvp

import android.os.Bundle

/**
 * The presenter of an mvp screen, driven by its activity or fragment through their lifecycle.
 */
interface Presenter {
    fun onCreate(extras: Bundle?)

    fun saveState(state: Bundle)

    fun onStart()

    fun onStop()

    fun onDestroy()
}
