/*
 * Receipt screen actions sent to its presenter; row taps arrive as an IndexPath.
 */
package ru.dalretra.android.viper.modules.receipt

import ru.dalretra.android.viper.base.BaseViewOutput
import tableview.IndexPath

interface ReceiptViewOutput : BaseViewOutput {
    fun onQrCodeClicked()

    fun onChooseTagButtonClicked()

    fun onCancelClicked()

    fun onClose()

    fun onItemClicked(indexPath: IndexPath)
}
