/*
 * A timeline change carrying a date, which defaults to a newly constructed PlatformDate.
 */
package app.changes

import ru.dalretra.mobile.platform.PlatformDate

class DateChange(
        val date: PlatformDate = PlatformDate()
) : TimelineChange() {
}
