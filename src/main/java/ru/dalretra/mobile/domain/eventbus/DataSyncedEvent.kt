/*
 * Event carrying a SyncReason that says whether the app entered the background or the foreground.
 */
package ru.dalretra.mobile.domain.eventbus

import app.changes.TimelineChange

class DataSyncedEvent(
    val reason: SyncReason,
    private val payload: String?
) : TimelineChange() {

    enum class SyncReason {
        APP_ENTERED_BACKGROUND,
        APP_ENTERED_FOREGROUND,
    }
}
