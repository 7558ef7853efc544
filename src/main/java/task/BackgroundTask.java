package task;

import freemoney.FreeMoneyForTodayNotifier;
import ru.dalretra.android.DalreTra;
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState;

/**
 * The free-money-for-today notice that the periodic background work shows while the user keeps it
 * on at all times (the morning one is shown by Morning11HoursNotificationService).
 */
public class BackgroundTask {
    public boolean isEnabled() {
        return DalreTra.getAppComponent().getNotificationPreferences().getFreeMoneyForTodayNotificationState() == FreeMoneyForTodayNotificationState.ALWAYS;
    }

    public void execute() {
        new FreeMoneyForTodayNotifier().show();
    }
}
