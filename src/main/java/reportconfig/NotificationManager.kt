package reportconfig

import ru.dalretra.mobile.presentation.notification.NotificationChart

/**
 * Shows the app's notifications. The channels set through updateCategories tell which intent a
 * notification of that channel opens and which action buttons it gets.
 */
interface NotificationManager {
    fun updateCategories(categories: List<NotificationChannel>)

    fun areNotificationsEnabled(): Boolean

    fun show(notification: NotificationModel, tag: String? = null, id: Int? = null)
}

/**
 * A notification channel: its id is the category that notifications name, its actions their buttons.
 */
class NotificationChannel(val id: String, val actions: List<NotificationAction>? = null)

/**
 * An action button: its id comes back with the tap, name is a string resource name and icon a
 * drawable name.
 */
class NotificationAction(val id: String, val name: String, val icon: String? = null)

/**
 * One notification: action names its channel, payload holds the extras its intents carry, lines
 * are the rows of an expanded notification and chart its large icon.
 */
class NotificationModel(
    val title: String? = null,
    val text: String,
    val action: String? = null,
    val payload: Map<String, Any?>? = null,
    val chart: NotificationChart? = null,
    val lines: List<String>? = null
)
