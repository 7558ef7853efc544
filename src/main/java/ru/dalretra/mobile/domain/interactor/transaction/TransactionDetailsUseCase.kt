package ru.dalretra.mobile.domain.interactor.transaction

import ru.dalretra.mobile.data.dto.Receipt
import ru.dalretra.mobile.util.Either

/**
 * What the transaction details presenter asks of its interactor.
 */
interface TransactionDetailsUseCase {
    /** The transaction's details, or null when it is gone. */
    suspend fun loadDetails(id: String): TransactionDetails?

    suspend fun saveComment(id: String, comment: String?)

    suspend fun delete(id: String)

    /** Stores the receipt's QR code on the transaction. */
    suspend fun attachQrCode(id: String, qrCode: String?)

    /** The receipt the QR code names, or the server's error text. */
    suspend fun loadReceipt(qrCode: String): Either<String, Receipt>

    /** The merchant's title and the tag titles to offer spreading, when other transactions of the merchant carry other tags. */
    suspend fun spreadingSuggestion(id: String): Pair<String, List<String>>?

    /** Gives the transaction's tags to the merchant's other transactions. */
    suspend fun spreadTags(id: String)
}

/** Told when a transaction changes elsewhere, so the screen loads again. */
interface TransactionDetailsOutput {
    fun onTransactionChanged()
}
