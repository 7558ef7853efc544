/*
 * Drives automatic bank import. It links itself to the view, checks overlay permission, loads the
 * auto-import plugin connections and hands them to the bank import service, with the view as the
 * progress callback. Failures go to view.onError. Completion is ignored. The view routes its
 * notifications back through updateNotification to the push notification manager.
 */
package ru.dalretra.android.viper.modules.evtenex

import android.app.Notification
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import javax.inject.Inject
import ru.dalretra.android.viper.domain.BankImportService
import ru.dalretra.android.viper.domain.repository.PluginConnectionRepository
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager

class EvteNexPresenter @Inject constructor(val bankImportService: BankImportService,
                                                    val view: EvteNexView,
                                                    val pushNotificationManager: PushNotificationManager,
                                                    val pluginConnectionRepository: PluginConnectionRepository) {

    fun startImport() {
        // This must run before the sync starts, because the view's callbacks read its lateinit
        // presenter.
        view.setPresenter(this)
        if (view.checkPermission()) {
            val pluginConnections = pluginConnectionRepository.getAutoImportConnections()
            // The empty Action discards completion, so only a failure produces a notification.
            bankImportService.syncPluginConnections(view, pluginConnections).subscribe(Action {}, Consumer<Throwable> { view.onError() })
        }
    }

    fun updateNotification(id: Int, notification: Notification) {
        pushNotificationManager.send(id, notification)
    }

}
