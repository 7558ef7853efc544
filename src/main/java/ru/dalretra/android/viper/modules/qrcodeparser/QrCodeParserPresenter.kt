/*
 * Handles a scanned code in one of two modes, chosen by whether a read callback was set. With a
 * callback, it parses the code, refreshing only if forceRefresh is set, then passes the code and
 * receipt to the callback and tells the listener the scan is cancelled. Without one, it forces a
 * server parse, turns the receipt into a transaction, completes it and hands it to the listener.
 * Every error hides progress and closes the view.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import base.BasePresenter
import ru.dalretra.android.tableobjects.TransactionReceipt

class QrCodeParserPresenter : BasePresenter<QrCodeParserView, QrCodeParserListener, QrCodeParserInteractorInput>(),
        QrCodeParserPresenter2 {
    var forceRefresh: Boolean = false
    var onQrCodeReadCallback: ((String, TransactionReceipt) -> Unit)? = null

    /**
     * Progress shows while the code is parsed; an error hides it and closes the scanner with the
     * wrong-code message.
     */
    override fun onCodeScanned(code: String) {
        val view = getView() ?: return
        view.showCamera()
        view.showResult()
        // The callback and forceRefresh are copied in by QrCodeParserRequest.attachToActivity.
        val callback = onQrCodeReadCallback
        if(callback != null) {
            getInteractor().parseQrCode(code, forceRefresh).subscribe({ receipt ->
                getView()?.hideProgress()
                callback(code, receipt!!)
                listener().onCancelled()
            }, { error ->
                getView()?.apply {
                    hideProgress()
                    close()
                }
            })
        } else {
            // This mode always forces a refresh, whatever forceRefresh holds.
            getInteractor().parseQrCode(code, true)
                    .flatMap { receipt ->
                        getInteractor().parseReceipt(receipt, code)
                    }.subscribe({ transaction ->
                        getInteractor().createTransaction(transaction).subscribe({
                            getView()?.hideProgress()
                            listener().onTransactionReady(transaction)
                        }, { error ->
                            getView()?.apply {
                                hideProgress()
                                close()
                            }
                        })
                    }, { error ->
                        getView()?.apply {
                            hideProgress()
                            close()
                        }
                    })
        }
    }
}
