/*
 * Display commands for the scanner screen: progress, error state and hiding the camera preview.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import ru.dalretra.android.viper.base.BaseViewInput

interface QRCodeParserViewInput : BaseViewInput {
    fun showProgressBar()
    fun hideProgressBar()
    fun showError()
    fun hideCameraView()
}
