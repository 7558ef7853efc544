/*
 * Builds a timeline date header by inflating the header layout and labelling it with a title drawn
 * from the day gap between the date and the start of today. A gap of minus one, zero or one gets a
 * relative word. Other gaps get the weekday, and gaps above one use a template with the day count.
 */
package timeline.ui

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import java.text.SimpleDateFormat
import java.util.Locale
import ru.dalretra.android.R
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate

abstract class TimelineDateHeader {
    companion object {
        /**
         * Full weekday name in the device locale, created once and shared by every call.
         */
        private val weekdayFormat: SimpleDateFormat = SimpleDateFormat("EEEE", Locale.getDefault())

        fun createView(date: PlatformDate): View {
            val container = ZenUtils.inflateDetached(R.layout.timeline_list_header)
            val dateLabel = container.findViewById(R.id.date_label) as TextView
            dateLabel.text = buildTitle(date)
            return container
        }

        private fun buildTitle(date: PlatformDate): CharSequence {
            val today = DateUtils2.startOfDay(PlatformDate())
            // A positive interval is treated as a future date, so 1 maps to tomorrow.
            val interval = DateUtils2.daysBetween(date, today)
            // An interval this large points to a broken operation date
            if (interval > 1000) {
                PlayServicesModule.playServicesCallback.logException(Exception("Invalid date header in timeline: operation date = ${DateUtils2.formatDate(date)}, today = ${DateUtils2.formatDate(today)}, interval = $interval"))
            }
            val prepend = when (interval) {
                1 -> ZenUtils.getString(R.string.tomorrow) + ", "
                0 -> ZenUtils.getString(R.string.today) + ", "
                -1 -> ZenUtils.getString(R.string.yesterday) + ", "
                else -> ""
            }
            val context: Context = ZenUtils.getAppContext()
            var time = DateUtils.formatDateTime(context, date.timeMillis, DateUtils.FORMAT_SHOW_DATE)
            // For example, an interval of -3 gives the date plus its weekday.
            if (interval != -1 && interval != 0 && interval != 1) {
                time += ", ${weekdayFormat.format(date.timeMillis)}"
            }
            // An interval of 5 fills the template with 5 and the dated text. An interval of 1 or
            // less gets prepend plus time.
            return if (interval > 1) ZenUtils.getFormattedString(R.string.timeline_reminderHeaderTemplate, interval, time) else prepend + time
        }
    }
}
