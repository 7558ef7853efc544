/*
 * Builds the timeline menu into a caller-owned list in a fixed order: an optional region action,
 * then the default action, then, for accounts that are not restricted, an optional collection
 * action and two account actions.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import ru.dalretra.mobile.domain.model.AccountId
import unnamed.AnalyticsUser
import unnamed.CashbackDate
import unnamed.CollectionMenuAction
import unnamed.DefaultMenuAction
import unnamed.PrimaryAccountMenuAction
import unnamed.RegionCodes
import unnamed.RegionMenuAction
import unnamed.RestrictedAccountId
import unnamed.SecondaryAccountMenuAction
import unnamed.TimelineItem

/**
 * Fills [buildList] with the menu actions available for [accountId];
 * a null [accountId] stands for the timeline of all accounts.
 */
internal class TimelineV2InteractorFetchSupportedMenuActionsClosure2x1(
    private val interactor: TimelineV2Interactor,
    private val accountId: AccountId?,
    private val buildList: MutableList<TimelineItem>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val user = AnalyticsUser(interactor.store)
        val profile = user.profile()
        // The region action is considered only for the all-accounts case, so when present it is
        // always the first item.
        if (accountId == null) {
            val code = profile.region().code
            if (code in RegionCodes.supported) {
                buildList.add(RegionMenuAction)
            }
        }
        buildList.add(DefaultMenuAction)
        // A null accountId is not a RestrictedAccountId, so the all-accounts case also gets the
        // account actions.
        if (accountId !is RestrictedAccountId) {
            AccountFilter()
            // Needs at least three cashback events: with exactly two, the collection action is
            // left out.
            if (CashbackDate.events(user).size > 2) {
                buildList.add(CollectionMenuAction)
            }
            buildList.add(PrimaryAccountMenuAction)
            buildList.add(SecondaryAccountMenuAction)
        }
    }
}
