/*
 * Creates the smart-budget settings interactor and presenter. The interactor is given the
 * repository, report and notification preferences and a background context. The presenter takes
 * that interactor in its constructor, runs in the module's scope and gets the view assigned
 * afterwards.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import reportconfig.NotificationPreferences
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetDataSource
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetSettingsInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetActions
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetSettingsPresenter
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetView

class SmartBudgetSettingsModule(
    private val viewInput: SmartBudgetView,
    private val scope: CoroutineScope,
) {

    /**
     * backgroundDispatcher is handed to the interactor as backgroundContext. The interactor is
     * returned as SmartBudgetDataSource, which is the type the presenter factory expects, so this
     * call comes first.
     */
    fun createSmartBudgetSettingsInteractor(
        repository: Repository,
        reportPreferences: ReportPreferences,
        notificationPreferences: NotificationPreferences,
        backgroundDispatcher: CoroutineContext,
    ): SmartBudgetDataSource = SmartBudgetSettingsInteractor(
        reportPreferences = reportPreferences,
        repository = repository,
        notificationPreferences = notificationPreferences,
        backgroundContext = backgroundDispatcher
    )

    fun createSmartBudgetSettingsPresenter(
        interactor: SmartBudgetDataSource,
    ): SmartBudgetActions = SmartBudgetSettingsPresenter(
        interactor = interactor,
        scope = scope
    ).apply {
        // Only the view is set here because the interactor already arrived through the
        // constructor.
        view = viewInput
    }

}
