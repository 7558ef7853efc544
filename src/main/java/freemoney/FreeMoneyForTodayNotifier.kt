package freemoney

import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.smartbudget.SmartBudgetNotificationService

/**
 * Shows the free-money-for-today notification, which SmartBudgetNotificationService builds and
 * posts.
 */
class FreeMoneyForTodayNotifier {
    fun show() {
        SmartBudgetNotificationService.start(DalreTra.getAppContext())
    }
}
