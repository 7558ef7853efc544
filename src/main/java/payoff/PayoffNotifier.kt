package payoff

import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.payoff.PayOffNotificationService

/**
 * Starts the service that shows the debt payoff notification.
 */
class PayoffNotifier {
    fun send() = PayOffNotificationService.start(DalreTra.getAppContext())
}
