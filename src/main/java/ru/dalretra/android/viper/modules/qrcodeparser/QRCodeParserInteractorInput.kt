package ru.dalretra.android.viper.modules.qrcodeparser

import io.reactivex.Completable
import io.reactivex.Single
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.tableobjects.TransactionReceipt

interface QRCodeParserInteractorInput {
    fun createTransaction(transaction: Transaction) : Completable
    /**
     * forceRefresh asks the server even when the code alone gives a receipt; the Single yields a
     * receipt for the scanned code.
     */
    fun parseQrCode(qrCode: String, forceRefresh: Boolean) : Single<TransactionReceipt>
    /**
     * Builds a transaction from a parsed receipt and its source code.
     */
    fun parseReceipt(receipt: TransactionReceipt, qrCode: String) : Single<Transaction>
}

typealias QrCodeParserInteractorInput = QRCodeParserInteractorInput
