/*
 * Builds an EvteNexPresenter for the given auto-scrape mode, together with its view and a notifier
 * interactor. The view gets the main and background context providers. The notifier receives the
 * presenter, both preference stores and a BudgetService over a ManagedObjectContext built from the
 * passed repository. The presenter's view, interactor and mode are assigned only after the
 * notifier has been constructed with it.
 */
package ru.dalretra.android.infrastructure.evtenex

import app.evtenex.EvteNexPresenter
import reportconfig.NotificationPreferences
import ru.dalretra.android.infrastructure.db.RepositoryImpl
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.evtenex.EvteNexNotifier
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.presentation.view.evtenex.EvteNexView
import uicontext.MainContextProvider
import workcontext.BackgroundContextProvider

class EvteNexAssembler(private val mode: Connection.AutoScrape) {
    fun create(
        notificationPreferences: NotificationPreferences,
        reportPreferences: ReportPreferences,
        repository: Repository
    ): EvteNexPresenter {
        val view = EvteNexView(MainContextProvider.provide(), BackgroundContextProvider.provide())
        val presenter = EvteNexPresenter()
        // The passed repository reaches only the BudgetService; the notifier's own repository
        // argument is a fresh RepositoryImpl.
        val interactor = EvteNexNotifier(
            presenter,
            RepositoryImpl(),
            notificationPreferences,
            reportPreferences,
            BudgetService(ManagedObjectContext(repository))
        )
        presenter.view = view
        presenter.interactor = interactor
        presenter.mode = mode
        return presenter
    }
}
