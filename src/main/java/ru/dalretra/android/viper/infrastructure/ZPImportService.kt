/*
 * Runs a background import when started by an intent. It injects its dependencies, and only if the
 * overlay permission check passes, dismisses the notification named in the intent and asks the
 * presenter to import. IntentService handles intents one at a time on a worker thread.
 */
package ru.dalretra.android.viper.infrastructure

import android.app.IntentService
import android.content.Intent
import android.os.Build
import android.provider.Settings
import javax.inject.Inject
import ru.dalretra.android.DalreTra
import ru.dalretra.android.viper.domain.notification.Notification
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager
import ru.dalretra.android.viper.modules.evtenex.EvteNexPresenter

class ZPImportService : IntentService("ZPImportService") {

    @Inject lateinit var presenter: EvteNexPresenter
    @Inject lateinit var notificationManager: PushNotificationManager

    override fun onHandleIntent(intent: Intent?) {
        (application as DalreTra).component.inject(this)

        if (checkPermission()) {
            intent?.let {
                // A missing extra yields -1, which is passed to the notification manager as is.
                notificationManager.removeNotification(it.getIntExtra(Notification.EXTRA_NOTIFICATION_ID, -1))
            }
            presenter.startImport()
        }
    }

    //если у приложения есть разрешение на рендеринг поверх других приложений
    fun checkPermission(): Boolean {
        // Below API 23 there is no runtime overlay check to make, so the method returns true.
        return if (Build.VERSION.SDK_INT >= 23) {
            Settings.canDrawOverlays(this)
        } else {
            true
        }
    }

}
