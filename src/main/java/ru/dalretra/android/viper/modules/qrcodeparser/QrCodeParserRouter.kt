/*
 * Routes by finishing or replacing the hosting activity. The activity is held weakly so the router
 * never keeps it alive, and once it is collected every call does nothing.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import java.lang.ref.WeakReference
import ru.dalretra.android.activities.EditActivity
import activity.host.BaseActivity
import ru.dalretra.android.tableobjects.Transaction

class QrCodeParserRouter(activity: BaseActivity) : QRCodeParserRouterInput {
    val activity: WeakReference<BaseActivity> = WeakReference(activity)

    override fun editTransaction(transaction: Transaction) {
        activity.get()?.let { activity ->
            activity.startActivity(EditActivity.createIntentForTableFlag(activity, transaction, true))
            activity.finish()
        }
    }

    override fun finish() {
        activity.get()?.let { activity ->
            activity.finish()
        }
    }
}
