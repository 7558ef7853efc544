/*
 * Navigation requests the QR code parser sends to its hosting screen.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import ru.dalretra.android.tableobjects.Transaction

interface QRCodeParserRouterInput {
    fun editTransaction(transaction: Transaction)
    fun finish()
}
