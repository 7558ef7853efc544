package workcontext

import notification2.NotificationDispatcher
import reportconfig.NotificationManager

/**
 * The app's notification manager, for work that runs in the background.
 */
object BackgroundContextProvider {
    fun provide(): NotificationManager = NotificationDispatcher.getInstance()
}
