package reports

import android.content.Context
import app.changes.DateChange
import ru.dalretra.android.DalreTra

/**
 * Has the report screens read their reports again, e.g. after the month start changed: the
 * app-wide bus hands a date change to every listener, which reloads its period.
 */
object ReportsUpdater {
    @JvmStatic
    fun update(context: Context) {
        DalreTra.getEventBus().post(DateChange())
    }
}
