/*
 * Scanner screen events: each decoded QR code text is passed on here.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import ru.dalretra.android.viper.base.BaseViewOutput

interface QRCodeParserViewOutput: BaseViewOutput {
    fun onQrCodeRead(code: String)
}
