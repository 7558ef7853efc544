/*
 * Commands the receipt presenter gives its screen: show code info, fill receipt data, show errors,
 * toggle a progress overlay.
 */
package ru.dalretra.android.viper.modules.receipt

import ru.dalretra.android.tableobjects.TransactionReceipt
import ru.dalretra.android.viper.base.BaseViewInput

interface ReceiptViewInput : BaseViewInput {
    fun showInfoView(qrCode: String)
    fun setData(receipt: TransactionReceipt)
    fun showError()
    fun showProgressHUD(animated: Boolean)
    fun hideProgressHUD(animated: Boolean)
}
