/*
 * Passes caller settings to a newly started QR code parser screen through a shared instance slot
 * keyed by a counter. The caller sets detailed and the callback, then launches the Intent from
 * assemble(context). The activity's companion assemble wires the presenter, copies those values
 * and frees the slot.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import android.content.Context
import android.content.Intent
import ru.dalretra.android.support.SessionCache as Profile
import ru.dalretra.android.tableobjects.TransactionReceipt
import ru.dalretra.android.viper.base.BaseModule

class QrCodeParserModule : BaseModule() {

    var detailed: Boolean = false
    var onQrCodeReadCallback: ((String, TransactionReceipt) -> Unit)? = null

    fun assemble(context: Context): Intent {
        // Example: counter 0 becomes 1, so slot 0 holds this instance and the Intent carries 0.
        counter++
        val intent = Intent(context, QrCodeParserActivity::class.java)
        intent.putExtra(COUNTER_KEY, counter - 1)
        setInstance(counter - 1, this)

        return intent
    }

    companion object {

        internal fun assemble(activity: QrCodeParserActivity, presenter: QrCodeParserPresenter?) {
            var index = -1
            val p = presenter ?: QrCodeParserPresenter().apply {
                setInteractor(QrCodeParserInteractor())
            }
            p.apply {
                setRouter(QrCodeParserRouterImpl(activity))
                setListener(activity)
            }
            activity.output = p
            activity.intent?.let {
                index = it.getIntExtra(COUNTER_KEY, -1)
            }
            if (index >= 0) {
                // With the key removed, a later assembly of this activity skips the copy.
                activity.intent.removeExtra(COUNTER_KEY)
                (getInstance(index) as? QrCodeParserModule)?.let {
                    p.forceRefresh = it.detailed
                    p.onQrCodeReadCallback = it.onQrCodeReadCallback
                }
                setInstance(index, null)
            }
        }

        @JvmStatic
        val isQrCodeSupported: Boolean
            get() {
                val currency = Profile.getUser()?.currency
                // Only a user whose currency value is exactly 2 gets QR support; with no user the
                // result is false.
                return currency != null && currency == 2L
            }
    }
}
