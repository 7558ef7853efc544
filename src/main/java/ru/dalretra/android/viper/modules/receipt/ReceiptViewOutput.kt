package ru.dalretra.android.viper.modules.receipt

import ru.dalretra.android.viper.base.BaseViewOutput

interface ReceiptViewOutput : BaseViewOutput {
    /**
     * Handles taps on the info button.
     */
    fun onInfoButtonClicked()
}
