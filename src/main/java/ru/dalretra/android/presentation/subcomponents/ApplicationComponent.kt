/*
 * Assembles the report feature: createViewInput builds the ReportParams, and createPresenter
 * builds a ReportInteractor plus a ReportDataSource that holds it. It then hands both the view
 * input and the data source to the interactor. The interactor itself is returned as the
 * ReportActions, so it and the data source reference each other.
 */
package ru.dalretra.android.presentation.subcomponents

import reportdata.ReportDataSource
import io.reactivex.Scheduler
import reportparams.ReportParamsImpl
import notification2.NotificationDispatcher
import reportconfig.NotificationPreferences
import reports.ReportInteractor
import reports.ReportActions
import reports.ReportParams
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.model.Repository

class ApplicationComponent {

    fun createPresenter(
        viewInput: ReportParams,
        repository: Repository,
        notificationPreferences: NotificationPreferences,
        reportPreferences: ReportPreferences,
    ): ReportActions {
        val interactor = ReportInteractor()
        val dataSource = ReportDataSource(
            interactor = interactor,
            repository = repository,
            notificationPreferences = notificationPreferences,
            reportPreferences = reportPreferences
        )
        // The data source needs the interactor when it is constructed. So the interactor is
        // created first and receives its view input and data source only afterwards.
        interactor.setViewInput(viewInput)
        interactor.setDataSource(dataSource)
        return interactor
    }

    /**
     * The result has the ReportParams type that createPresenter takes as viewInput.
     */
    fun createViewInput(): ReportParams = ReportParamsImpl(
        scheduler = Scheduler.default(),
        notificationDispatcher = NotificationDispatcher.getInstance()
    )
}
