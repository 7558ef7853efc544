/*
 * Event reporting that the object with objectId was inserted, updated or deleted.
 */
package ru.dalretra.mobile.domain.eventbus

import app.changes.TimelineChange
import ru.dalretra.mobile.domain.model.ManagedObjectId

class EditEvent(
    val objectId: ManagedObjectId,
    val state: State
) : TimelineChange() {

    enum class State {
        INSERTED,
        UPDATED,
        DELETED
    }
}
