package reportconfig

import ru.dalretra.mobile.presentation.notification.NotificationChart

/**
 * One notification as the background import shows it: title and text, an optional action with its
 * payload, a chart and detail lines.
 */
data class NotificationModel(
    val title: String? = null,
    val text: String,
    val action: String? = null,
    val payload: Map<String, String?>? = null,
    val chart: NotificationChart? = null,
    val lines: List<String>? = null
)
