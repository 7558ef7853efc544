package periods

import java.text.SimpleDateFormat
import java.util.Locale
import summary.SummaryHeaderHolder

/**
 * The text of a period: its first and last day, as "1 March – 31 March"; one day alone when they
 * are the same.
 */
class PeriodFormatter {
    fun format(info: SummaryHeaderHolder.SummaryHeaderInfo): CharSequence {
        val day = SimpleDateFormat("d MMMM", Locale.getDefault())
        val start = day.format(info.startDate.date)
        val end = day.format(info.endDate.date)
        return if (start == end) start else "$start – $end"
    }
}
