/*
 * Builds the row edit interactor and presenter for the RowDetailDataView and scope given at
 * construction, and joins them both ways. Call createReportRowEditInteractor first and pass its
 * result to createReportRowEditPresenter. That method sets the presenter's view and makes the
 * presenter the interactor's output.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.ReportRowEditInteractor
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailDataSource
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.ReportRowEditPresenter
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.RowDetailDataView
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.RowDetailEditPresenter

class ReportRowEditModule(
    private val view: RowDetailDataView,
    private val scope: CoroutineScope
) {
    fun createReportRowEditInteractor(
        repository: Repository,
        reportPreferences: ReportPreferences,
        backgroundContext: CoroutineContext,
        eventBus: EventBus
    ): RowDetailDataSource {
        return ReportRowEditInteractor(
            repository,
            reportPreferences,
            backgroundContext,
            eventBus
        )
    }

    fun createReportRowEditPresenter(interactor: RowDetailDataSource): RowDetailEditPresenter {
        val reportRowEditPresenter = ReportRowEditPresenter(interactor, scope)
        reportRowEditPresenter.view = view
        // The output link is set only for a ReportRowEditInteractor. A different
        // RowDetailDataSource is still used by the presenter but gets no output from this module.
        if (interactor is ReportRowEditInteractor) {
            interactor.output = reportRowEditPresenter
        }
        return reportRowEditPresenter
    }
}
