/*
 * Creates the expired reminder marker list interactor and its view model, and links the view model
 * back as the interactor's output. The interactor runs in the scope given to this class. The view
 * model carries the callback, which takes a string, for opening a reminder marker.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist.ExpiredReminderMarkerListInteractor
import ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist.ExpiredReminderMarkerListView
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.expiredremindermarkerlist.ExpiredReminderMarkerListViewModel

class ExpiredReminderMarkerListSubcomponent(
    private val scope: CoroutineScope,
    private val onOpenReminderMarkerListener: (String) -> Unit,
) {
    /**
     * The current date is taken once, when this method runs, and the locale comes from ZenUtils at
     * the same moment; an interactor that lives long keeps those values.
     */
    fun createExpiredReminderMarkerListInteractor(
        repository: Repository,
        eventBus: EventBus,
        resources: LocalizedStrings,
        backgroundContext: CoroutineContext,
        reportPreferences: ReportPreferences,
    ): ExpiredReminderMarkerListView = ExpiredReminderMarkerListInteractor(
        repository = repository,
        eventBus = eventBus,
        resources = resources,
        now = PlatformDate(),
        locale = ZenUtils.getPlatformLocale(),
        lifecycleScope = scope,
        backgroundContext = backgroundContext,
        reportPreferences = reportPreferences,
    )

    /**
     * The hard cast throws ClassCastException if the interactor is any
     * ExpiredReminderMarkerListView other than ExpiredReminderMarkerListInteractor, unlike the as?
     * casts in the sibling subcomponents.
     */
    fun createExpiredReminderMarkerListViewModel(interactor: ExpiredReminderMarkerListView): ExpiredReminderMarkerListViewModel = ExpiredReminderMarkerListViewModel(
        interactor = interactor,
        onOpenReminderMarkerListener = onOpenReminderMarkerListener
    ).also {
        (interactor as ExpiredReminderMarkerListInteractor).output = it
    }
}
