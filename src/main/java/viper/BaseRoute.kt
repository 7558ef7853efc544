package viper

import android.util.SparseArray

/**
 * A screen's launch data, kept under a request id that travels in the intent until the screen
 * takes it.
 */
open class BaseRoute {
    companion object {
        const val extraKey = "viper.BaseRoute.requestId"

        var nextRequestId = 0

        private val routes = SparseArray<BaseRoute>()

        fun getRoute(id: Int): BaseRoute? = routes.get(id)

        fun setRoute(id: Int, route: BaseRoute?) = if (route == null) routes.remove(id) else routes.put(id, route)
    }
}
