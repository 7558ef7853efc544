/*
 * Carries the receipt screen's launch parameters from the caller to ReceiptActivity through the
 * BaseRoute registry. toIntent stores the route under a fresh request id and puts that id in the
 * intent. attach, run for the activity, wires a presenter to it and looks the route up by that id.
 * It then copies the route's values into the presenter and clears the registry entry, so each
 * route is applied at most once.
 */
package ru.dalretra.android.viper.modules.receipt

import android.content.Context
import android.content.Intent
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.TransactionReceipt
import ru.dalretra.android.viper.modules.qrcodeparser.QrCodeParserInteractor
import viper.BaseRoute

class ReceiptRoute(
        val qrCode: String,
        val receipt: TransactionReceipt?,
        val footerEnabled: Boolean,
        val tag: Tag?,
        val onReceiptLoaded: ((TransactionReceipt) -> Unit)?,
        val onSave: ((TransactionReceipt, List<ReceiptVO>) -> Unit)?
) : BaseRoute() {

    companion object Launcher {
        fun attach(activity: ReceiptActivity, presenter: ReceiptPresenter?) {
            // A supplied presenter is reused as it is; only a newly created one gets a QR code
            // parser interactor.
            val associatedPresenter = presenter ?: ReceiptPresenter().apply {
                interactor = QrCodeParserInteractor()
            }
            associatedPresenter.router = TagFilterPresenter(activity)
            associatedPresenter.view = activity
            activity.setPresenter(associatedPresenter)
            val intent = activity.intent
            val associateId: Int = intent?.getIntExtra(BaseRoute.extraKey, -1) ?: -1
            if (associateId >= 0) {
                // Removing the extra means a later attach with the same intent skips this setup.
                activity.intent.removeExtra(BaseRoute.extraKey)
                (BaseRoute.getRoute(associateId) as? ReceiptRoute)?.let {
                    associatedPresenter.apply {
                        tag = ReceiptVO().apply {
                            type = ReceiptVO.SectionType.TAG
                            id = it.tag?.id
                            // With no tag given, the row has a null id and the no-category title.
                            title = it.tag?.title ?: ZenUtils.getString(R.string.tag_noCategory)
                            tagIcon = Tag.getIconResId(it.tag?.icon)
                            tagColor = Tag.getIconColor(it.tag?.color)
                        }
                        qrCode = it.qrCode
                        onReceiptLoaded = it.onReceiptLoaded
                        onSave = it.onSave
                        footerEnabled = it.footerEnabled
                        // A null receipt leaves the presenter's receipt unset, so onCreate parses
                        // qrCode instead.
                        it.receipt?.let { associatedPresenter.receipt = it }
                    }
                }
                BaseRoute.setRoute(associateId, null)
            }
        }
    }

    fun toIntent(context: Context): Intent {
        // Reading and then bumping nextRequestId gives each route its own registry key.
        val requestId = BaseRoute.nextRequestId
        BaseRoute.nextRequestId = requestId + 1
        return Intent(context, ReceiptActivity::class.java).apply {
            putExtra(BaseRoute.extraKey, requestId)
            BaseRoute.setRoute(requestId, this@ReceiptRoute)
        }
    }
}
