/*
 * Carries the QR code, an optional preloaded receipt and a fetch callback to a new receipt screen.
 * assemble(context) parks this instance in the shared slot under the current counter and returns
 * the launch Intent. The companion assemble, run by ReceiptActivity, builds or reuses a presenter,
 * links it to the view both ways, copies the values and empties the slot.
 */
package ru.dalretra.android.viper.modules.receipt

import android.content.Context
import android.content.Intent
import ru.dalretra.android.tableobjects.TransactionReceipt
import ru.dalretra.android.viper.base.BaseModule
import ru.dalretra.android.viper.modules.qrcodeparser.QrCodeParserInteractor

class ReceiptModule(val qrCode: String,
                    val receipt: TransactionReceipt?,
                    val onReceiptFetchedCallback: ((TransactionReceipt) -> Unit)?) : BaseModule() {

    fun assemble(context: Context): Intent {
        counter++
        val intent = Intent(context, ReceiptActivity::class.java)
        intent.putExtra(BaseModule.COUNTER_KEY, counter - 1)
        setInstance(counter - 1, this)

        return intent
    }

    companion object {
        internal fun assemble(activity: ReceiptActivity, presenter: ReceiptPresenter?) {
            var index = -1
            val p = presenter ?: ReceiptPresenter().apply {
                // A new presenter gets the QR parser's interactor, the same type the scanner
                // module uses.
                interactor = QrCodeParserInteractor()
            }
            p.view = activity
            activity.setPresenter(p)
            activity.intent?.let {
                index = it.getIntExtra(BaseModule.COUNTER_KEY, -1)
            }
            if (index >= 0) {
                activity.intent.removeExtra(BaseModule.COUNTER_KEY)
                (BaseModule.getInstance(index) as? ReceiptModule)?.let {
                    p.qrCode = it.qrCode
                    // A null receipt leaves the presenter's current receipt untouched.
                    it.receipt?.let { receipt -> p.receipt = receipt }
                    p.onReceiptLoaded = it.onReceiptFetchedCallback
                }
                BaseModule.setInstance(index, null)
            }

        }
    }
}
