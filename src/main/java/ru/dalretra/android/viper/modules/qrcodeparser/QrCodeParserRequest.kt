/*
 * Carries forceRefresh and a read callback from the opening screen to the presenter of the scanner
 * activity, using an integer id stored in the intent extras. createIntent registers the request
 * under a new id, and attachToActivity reads that id back and copies the fields into the
 * presenter. It then clears both the extra and the registry entry, so a request is applied at most
 * once. The companion also answers whether a currency, or the current user's currency, is
 * supported by ReceiptService.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import android.content.Context
import android.content.Intent
import base.BaseRequest
import receipt.ReceiptService
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.TransactionReceipt

class QrCodeParserRequest : BaseRequest() {
    var forceRefresh: Boolean = false
    var onQrCodeReadCallback: ((String, TransactionReceipt) -> Unit)? = null

    fun createIntent(context: Context): Intent {
        val id = nextId
        // nextId is read and then incremented, so the next request gets a different id.
        nextId++
        val intent = Intent(context, QrCodeParserActivity::class.java)
        intent.putExtra(idExtraName, id)
        setRequest(id, this)
        return intent
    }

    companion object {
        @JvmStatic
        fun isCurrentUserAllowed(): Boolean {
            return ReceiptService.isCurrencySupported(SessionCache.getCurrentUser()?.currency?.toString())
        }

        @JvmStatic
        fun isUserAllowed(currencyId: String?): Boolean {
            return ReceiptService.isCurrencySupported(currencyId)
        }

        fun attachToActivity(activity: QrCodeParserActivity, presenter: QrCodeParserPresenter?) {
            var resultPresenter: QrCodeParserPresenter
            // Only a freshly built presenter gets a new interactor; a presenter passed in keeps
            // its own. Router and listener are rebound to the current activity in both cases.
            if (presenter == null) {
                resultPresenter = QrCodeParserPresenter()
                resultPresenter.setInteractor(QrCodeParserInteractor())
            } else {
                resultPresenter = presenter
            }
            resultPresenter.setRouter(QrCodeParserRouterImpl(activity))
            resultPresenter.setListener(activity)
            activity.attachPresenter(resultPresenter)

            // -1 stands for no request id. Removing the extra stops a later attach of the same
            // intent from reading it again.
            val requestId = activity.intent?.getIntExtra(idExtraName, -1) ?: -1
            if (requestId >= 0) {
                activity.intent.removeExtra(idExtraName)
                val taskRequest = getRequest(requestId)
                if (taskRequest is QrCodeParserRequest) {
                    resultPresenter.forceRefresh = taskRequest.forceRefresh
                    resultPresenter.onQrCodeReadCallback = taskRequest.onQrCodeReadCallback
                }
                // The registry slot is cleared even when the stored request is of another type.
                setRequest(requestId, null)
            }
        }
    }
}
