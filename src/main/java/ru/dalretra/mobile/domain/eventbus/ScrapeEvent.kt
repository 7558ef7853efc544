/*
 * Event reporting a scrape's stage (queued, started or finished), with an optional message,
 * connection status and date.
 */
package ru.dalretra.mobile.domain.eventbus

import app.changes.TimelineChange
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.platform.PlatformDate

class ScrapeEvent(
    val type: Type,
    val message: String?,
    val status: Connection.Status?,
    val details: PlatformDate?
) : TimelineChange() {

    enum class Type {
        QUEUED,
        STARTED,
        FINISHED
    }
}
