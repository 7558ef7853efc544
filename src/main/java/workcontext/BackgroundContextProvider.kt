package workcontext

import android.os.Bundle
import reportconfig.NotificationManager
import reportconfig.NotificationModel
import ru.dalretra.android.DalreTra
import ru.dalretra.android.viper.domain.notification.PushNotification
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager

/**
 * Posts background notifications through the app's push notification manager; the detail lines
 * follow the text, the action and its payload travel as extras.
 */
object BackgroundContextProvider {
    fun provide(): NotificationManager = object : NotificationManager {
        override fun show(model: NotificationModel) {
            val manager = PushNotificationManager(DalreTra.getAppContext())
            val extras = Bundle().apply {
                model.action?.let { putString("action", it) }
                model.payload?.forEach { (key, value) -> putString(key, value) }
            }
            val body = (listOf(model.text) + (model.lines ?: emptyList())).joinToString("\n")
            manager.notify(PushNotification(manager.getRandomId(), model.title, body, extras = extras))
        }
    }
}
