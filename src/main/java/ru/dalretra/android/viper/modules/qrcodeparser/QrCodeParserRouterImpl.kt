/*
 * Performs the listener's navigation for the scanner screen and holds the activity only weakly, so
 * both calls do nothing once the activity has been collected.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import activity.host.BaseActivity
import java.lang.ref.WeakReference
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.tableobjects.Transaction

class QrCodeParserRouterImpl(activity: BaseActivity) : QrCodeParserListener {
    private val weakReference = WeakReference(activity)

    override fun onCancelled() {
        weakReference.get()?.finish()
    }

    override fun onTransactionReady(transaction: Transaction) {
        weakReference.get()?.apply {
            // Opens the editor for the transaction, then finishes the scanner screen.
            startActivity(EditActivity.createIntentForTableFlag(this, transaction, true))
            finish()
        }
    }
}
