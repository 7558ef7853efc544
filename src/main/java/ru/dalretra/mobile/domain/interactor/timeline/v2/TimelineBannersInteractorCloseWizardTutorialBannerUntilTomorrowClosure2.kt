/*
 * Hides a banner action's key until the interactor's current date shifted one day ahead. It passes
 * the user's settings and clock through BannerActions.closeUntil and always returns true.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2

import kotlinx.coroutines.CoroutineScope
import unnamed.BannerAction
import unnamed.BannerActions

internal class TimelineBannersInteractorCloseWizardTutorialBannerUntilTomorrowClosure2(
  private val interactor: TimelineBannersInteractor
) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean {
    val dependencies = interactor.dependencies
    // For example, a current date of the 5th gives a closeUntil date of the 6th.
    val tomorrow = interactor.dateProvider().shiftDays(1)
    val analyticsUser = dependencies.userProvider.get()
    val action = BannerAction(analyticsUser, dependencies.settings, dependencies.clock)
    BannerActions.closeUntil(action.store, action.key, tomorrow, action.clock)
    return true
  }
}
