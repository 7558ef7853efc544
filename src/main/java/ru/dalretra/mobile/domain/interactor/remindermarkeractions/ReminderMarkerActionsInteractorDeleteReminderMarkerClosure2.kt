/*
 * Deletes one marker by its id through the chain store, then saves the AnalyticsUser it handed
 * over. Unlike the sibling closures, it fetches nothing first, so the id reaches deleteMarker as
 * given.
 */
package ru.dalretra.mobile.domain.interactor.remindermarkeractions

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser

internal class ReminderMarkerActionsInteractorDeleteReminderMarkerClosure2(
    private val interactor: ReminderMarkerActionsInteractor,
    private val reminderMarkerId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val date = AnalyticsUser(interactor.repository)
        interactor.chainStore.deleteMarker(date, reminderMarkerId)
        date.save()
    }
}
