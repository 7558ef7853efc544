/*
 * Closes a timeline banner by id and returns whether a request was handled. The special wizard
 * tutorial id goes straight to BannerActions.close with the user's settings and clock. Any other
 * id is looked up as a Banner through a BudgetFilter query, and banners of the listed type
 * ordinals are stamped with a new closedAt date and saved. The result is false only when no banner
 * matches.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.CoroutineScope
import unnamed.Banner
import unnamed.BannerAction
import unnamed.BannerActions
import ru.dalretra.mobile.domain.model.predicate.BudgetFilter
import unnamed.CashbackDate
import unnamed.EntityQuery
import unnamed.TargetBannerDismiss
import unnamed.WizardTutorialDismiss

internal class TimelineBannersInteractorCloseBannerClosure2(
    private val interactor: TimelineBannersInteractor,
    private val id: String
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val dependencies = interactor.dependencies
        val analyticsUser = dependencies.userProvider.get()
        // This check runs before any query, so this id returns true even when no Banner entity
        // exists.
        if (id == "WIZARD_TUTORIAL") {
            val action = BannerAction(analyticsUser, dependencies.settings, dependencies.clock)
            BannerActions.close(action.store, action.key, action.clock)
            return true
        }
        val filter = BudgetFilter(setOf(id))
        val excluded = dependencies.excluded
        // Only the first match is used; an empty result returns false, and nothing is changed.
        val banner = analyticsUser.query(EntityQuery(Banner::class, filter, excluded, emptyList(), 0)).firstOrNull()
            ?: return false
        // Only the listed banner types are marked as closed
        when (banner.type.ordinal) {
            11 -> {
                WizardTutorialDismiss(analyticsUser)
                banner.closedAt = CashbackDate()
                analyticsUser.save()
            }
            12, 13, 14, 15, 16, 17, 18 -> {
                TargetBannerDismiss(analyticsUser)
                banner.closedAt = CashbackDate()
                analyticsUser.save()
            }
        }
        // A banner of any other type also returns true, though nothing was set or saved.
        return true
    }
}
