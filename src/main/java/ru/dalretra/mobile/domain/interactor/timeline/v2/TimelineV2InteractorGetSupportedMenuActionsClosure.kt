/*
 * A predicate over posted events.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import unnamed.IgnoredEvent
import unnamed.PostedEvent

/** Lets through every event except [IgnoredEvent]. */
internal class TimelineV2InteractorGetSupportedMenuActionsClosure : suspend (PostedEvent) -> Boolean {

    /**
     * Subtypes of IgnoredEvent are rejected too, since the test is by type.
     */
    override suspend fun invoke(event: PostedEvent): Boolean = event !is IgnoredEvent
}
