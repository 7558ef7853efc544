package receipt

import ru.dalretra.mobile.data.dto.Receipt
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.util.Either

/**
 * Fiscal receipts: the server reads a receipt's QR code; receipts are issued in roubles only.
 */
class ReceiptService(private val api: DalreTraAPI) {

    /** The receipt the QR code names, or the server's error text. */
    fun recognize(qrCode: String): Either<String, Receipt> = api.parseQrCode(qrCode)

    companion object {
        /** The rouble's instrument id. */
        private const val RUB_INSTRUMENT_ID = "2"

        /** Whether receipts exist for the instrument (currency) of this id. */
        @JvmStatic
        fun isSupported(instrumentId: Any?): Boolean = instrumentId?.toString() == RUB_INSTRUMENT_ID

        @JvmStatic
        fun isCurrencySupported(currencyId: String?): Boolean = isSupported(currencyId)
    }
}
