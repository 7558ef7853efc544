package base

import android.util.SparseArray

/**
 * A request to a screen (its options and result callback), kept under an id that travels in the
 * intent until the screen takes it.
 */
open class BaseRequest {
    companion object {
        const val idExtraName = "base.BaseRequest.id"

        var nextId = 0

        private val requests = SparseArray<BaseRequest>()

        fun getRequest(id: Int): BaseRequest? = requests.get(id)

        fun setRequest(id: Int, request: BaseRequest?) = if (request == null) requests.remove(id) else requests.put(id, request)
    }
}
