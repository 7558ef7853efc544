/*
 * Turns background import progress into system notifications. As the sync callback it builds a
 * progress notice for each plugin, a summary when finished and an error notice. All of them share
 * one notification id, so each replaces the one before. Every notification is sent through the
 * presenter, so setPresenter must be called before any callback fires.
 */
package ru.dalretra.android.viper.modules.evtenex

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import javax.inject.Inject
import ru.dalretra.android.R
import ru.dalretra.android.support.NotificationUtils
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.domain.BankImportService
import ru.dalretra.android.zenplugin.ZPManifest

class EvteNexView @Inject constructor(context: Context) : BankImportService.BackgroundSyncInteractor(context) {
    /**
     * This is assigned by setPresenter, and any callback before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: EvteNexPresenter

    fun setPresenter(presenter: EvteNexPresenter) {
        mPresenter = presenter
    }

    override fun syncStarted(manifest: ZPManifest, bankImportStatus: BankImportService.BankImportStatus) {
        // The status number is zero-based: with number 0 and count 3 the string receives 1 and 3.
        val str = ZenUtils.getString(R.string.sms_parsingProgress, bankImportStatus.number + 1, bankImportStatus.count)

        val title = ZenUtils.getString(R.string.evteNex_pluginSyncNotification_title, manifest.title)

        // Max 0, progress 0 and indeterminate true give a spinning bar, since only the plugin
        // position is reported.
        val notification = getBuilder(str)
                .setContentTitle(title)
                .setContentText(str)
                .setProgress(0, 0, true)
                .setTicker(title).setOngoing(false)
                .build()
        mPresenter.updateNotification(NOTIFICATION_ID, notification)
    }

    override fun syncFinished(transactionsAdded: Int) {
        val title: String
        // A count of zero or below picks the title without a number.
        if (transactionsAdded > 0)
            title = ZenUtils.getString(R.string.evteNex_finishNotification_title_withCount, transactionsAdded)
        else
            title = ZenUtils.getString(R.string.evteNex_finishNotification_title)
        val str = ZenUtils.getString(R.string.evteNex_finishNotification_content)
        // This is built by NotificationUtils rather than getBuilder, so its icon and style come
        // from that helper.
        val builder = NotificationUtils.buildNotification(context, null, 0, title, str, "IMPORT_FINISHED", null, null)
        builder.setTicker(title)
        mPresenter.updateNotification(NOTIFICATION_ID, builder.build())
    }

    private fun getBuilder(message: String): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context)
                .setSmallIcon(if (Build.VERSION.SDK_INT < 21) R.drawable.center_red else R.drawable.logo_5_0)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(0)
        return builder
    }

    /**
     * This repeats the service's overlay check, and the presenter skips the import when it returns
     * false.
     */
    fun checkPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= 23) {
            Settings.canDrawOverlays(context)
        } else {
            true
        }
    }


    fun onError() {
        val message = ZenUtils.getString(R.string.zenPlugin_error)
        val notification = getBuilder(message)
                .setContentTitle(ZenUtils.getString(R.string.evteNex_autoImport))
                .setContentText(message)
                .setTicker(message).setOngoing(false)
                .build()
        mPresenter.updateNotification(NOTIFICATION_ID, notification)
    }

    companion object {
        /**
         * The progress, finish and error notifications all use this id, so a new one overwrites
         * the last.
         */
        val NOTIFICATION_ID = 555
    }
}
