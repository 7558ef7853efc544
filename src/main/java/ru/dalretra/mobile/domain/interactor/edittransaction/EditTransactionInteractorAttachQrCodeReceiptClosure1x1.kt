/*
 * Suspend function object that passes the QR code string to the interactor's receipt service
 * provider and returns whatever recognize yields, untyped.
 */
package ru.dalretra.mobile.domain.interactor.edittransaction

import kotlinx.coroutines.CoroutineScope

internal class EditTransactionInteractorAttachQrCodeReceiptClosure1x1(
    private val interactor: EditTransactionInteractor,
    private val qrCode: String,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return interactor.receiptServiceProvider.recognize(qrCode)
    }
}
