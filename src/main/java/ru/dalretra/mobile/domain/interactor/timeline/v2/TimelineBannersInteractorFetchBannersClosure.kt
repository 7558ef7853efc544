/*
 * A predicate that returns true for any posted event that is not a BannerEvent.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import unnamed.BannerEvent
import unnamed.PostedEvent

internal class TimelineBannersInteractorFetchBannersClosure : suspend (PostedEvent) -> Boolean {
    override suspend fun invoke(jw: PostedEvent): Boolean {
        return jw !is BannerEvent
    }
}
