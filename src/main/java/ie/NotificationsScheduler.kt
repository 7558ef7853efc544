package ie

import android.content.Context
import ru.dalretra.android.infrastructure.smartbudget.SmartBudgetNotificationService

/**
 * Puts the free-money-for-today notification in line with its settings: the service posts it
 * again as the chosen kind.
 */
object NotificationsScheduler {
    @JvmStatic
    fun schedule(context: Context) {
        SmartBudgetNotificationService.start(context)
    }
}
