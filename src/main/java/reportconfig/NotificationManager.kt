package reportconfig

/**
 * Shows the notifications that the background import builds.
 */
interface NotificationManager {
    fun show(model: NotificationModel)
}
