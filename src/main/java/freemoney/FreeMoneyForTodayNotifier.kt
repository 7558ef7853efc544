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

    /**
     * Posts the notification again from the data just synced (the evening run calls it); in the
     * always-on mode the service leaves it as it is unless the sums changed.
     */
    fun refresh() {
        show()
    }
}
