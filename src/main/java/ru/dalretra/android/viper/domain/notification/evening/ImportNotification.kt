/*
 * Asks the user to run a bank import when auto-import connections exist and need user input, or
 * first asks for the overlay permission when it is missing. shouldBeShown requires both
 * conditions, while shouldBeStarted only requires a connection. getNotification chooses a variant
 * through checkPermission. In the import variant, both the tap and the action start
 * ZPImportService with action TAG_IMPORT and the notification id. In the permission variant, both
 * open the overlay permission settings screen. Below API level M the permission counts as granted,
 * so the import variant is always built there.
 */
package ru.dalretra.android.viper.domain.notification.evening

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.domain.BankImportService
import ru.dalretra.android.viper.domain.notification.Notification
import ru.dalretra.android.viper.domain.notification.PushNotification
import ru.dalretra.android.viper.infrastructure.ZPImportService

open class ImportNotification(val bankImportService: BankImportService) : Notification {
    companion object {
        /**
         * Serves both as the notification tag and as the Intent action sent to ZPImportService.
         */
        var TAG_IMPORT = "IMPORT_NOTIFICATION"
            private set
        var TAG_PERMISSION = "IMPORT_NOTIFICATION_PERMISSION"
            private set
    }

    override fun shouldBeShown(): Boolean {
        return bankImportService.getAutoImportConnections().isNotEmpty()
                && bankImportService.isUserInputNeeded()
    }

    /**
     * Unlike shouldBeShown, this does not require isUserInputNeeded, so it is true whenever any
     * auto-import connection exists.
     */
    fun shouldBeStarted(): Boolean {
        return bankImportService.getAutoImportConnections().isNotEmpty()
    }

    override fun getNotification(context: Context, notificationId: Int): PushNotification {
        return if (checkPermission(context)) {
            createImportNotification(context, notificationId)
        } else {
            // This branch only runs when checkPermission is false, and that can only happen on M
            // or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                createPermissionNotification(context, notificationId)
            } else {
                // The exception is reported and a placeholder notification is returned with id 1,
                // whatever notificationId was passed in.
                DalreTra.reportException(Exception("Wrong permission request"))
                PushNotification(1, null, "", "")
            }
        }
    }

    /**
     * Both the overlay settings Intent action and canDrawOverlays need API level M, which is why
     * these helpers carry RequiresApi.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun createPermissionNotification(context: Context, notificationId: Int): PushNotification {
        return PushNotification(
                notificationId,
                title = ZenUtils.getString(R.string.notifications_importNotification_launchImportFromBank_title),
                body = ZenUtils.getString(R.string.notifications_permissionNotification_content),
                tag = TAG_PERMISSION,
                pendingIntent = requestPermissionIntent(context),
                ticker = ZenUtils.getString(R.string.notifications_importNotification_launchImportFromBank_title),
                actions = listOf(requestPermissionAction(context)),
                extras = null
        )
    }

    /**
     * The same title string is reused as the ticker.
     */
    private fun createImportNotification(context: Context, notificationId: Int): PushNotification {
        val title = ZenUtils.getString(R.string.notifications_importNotification_launchImportFromBank_title)
        return PushNotification(
                notificationId,
                title = title,
                body = ZenUtils.getString(R.string.notifications_importNotification_launchImportFromBank_content),
                tag = TAG_IMPORT,
                pendingIntent = importAllIntent(context, notificationId),
                ticker = title,
                actions = listOf(importAllAction(context, notificationId)),
                extras = null
        )
    }

    /**
     * Icon 0 means the action has no icon. The action fires the same PendingIntent as a tap on the
     * notification.
     */
    private fun importAllAction(context: Context, notificationId: Int): NotificationCompat.Action {
        return NotificationCompat.Action(0,
                ZenUtils.getString(R.string.notifications_importNotification_startImport),
                importAllIntent(context, notificationId))
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestPermissionAction(context: Context): NotificationCompat.Action {
        return NotificationCompat.Action(0,
                ZenUtils.getString(R.string.notifications_importNotification_action_settings),
                requestPermissionIntent(context)
        )
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestPermissionIntent(context: Context): PendingIntent {
        // Request code 0 and flags 0 mean every call resolves to the same PendingIntent for this
        // settings Intent.
        return PendingIntent.getActivity(context, 0, Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 0)
    }

    private fun importAllIntent(context: Context, notificationId: Int): PendingIntent {
        // Using notificationId as the request code keeps PendingIntents apart for different
        // notifications. With flags 0, an existing match is reused without updating its extras.
        // Its id extra still equals the request code, so the delivered id is the same.
        return Intent(context, ZPImportService::class.java)
                .apply {
                    action = TAG_IMPORT
                    putExtra(Notification.EXTRA_NOTIFICATION_ID, notificationId)
                }.let { intent ->
                    return PendingIntent.getService(context, notificationId, intent, 0)
                }
    }

    private fun checkPermission(context: Context): Boolean {
        // Because of short-circuit evaluation, canDrawOverlays is only called on M or later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
    }
}
