/*
 * Handles the receipt response for one QR code. An error or an unparsable body becomes a Left
 * message, and a parsed receipt is cached under the QR text and returned as Right. No latch is
 * released here; the caller reads the reference afterwards.
 */
package ru.dalretra.android.data.repository

import ru.dalretra.mobile.util.Either
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import ru.dalretra.android.tableobjects.TransactionReceipt

/**
 * Turns the receipt response for a QR code into a result and caches the parsed receipt
 */
class DalreTraAPIParseQrCodeClosure(
    private val result: AtomicReference<Either<String, Any>?>,
    private val qrCode: String
) : (JSONObject?, Throwable?) -> Unit {
    override fun invoke(receiptJson: JSONObject?, error: Throwable?) {
        handleReceipt(receiptJson, error)
    }

    private fun handleReceipt(receiptJson: JSONObject?, error: Throwable?) {
        if (error != null) {
            // A missing message becomes an empty string, so Left never holds null.
            result.set(Either.Left(error.message.orEmpty()))
            return
        }
        val receipt = DalreTraAPI.parseReceipt(receiptJson)
        if (receipt == null) {
            result.set(Either.Left("No data"))
            return
        }
        // The receipt is cached before the result is set and is keyed by the raw QR text.
        TransactionReceipt.cache.put(qrCode, receipt)
        result.set(Either.Right(toReceipt(receipt)))
    }
}
