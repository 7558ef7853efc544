/*
 * On each handled intent, sets up the session, injects the presenter from the application's
 * dependency graph the first time, then has the presenter show a notification.
 */
package ru.dalretra.android.infrastructure.freemoney

import android.annotation.SuppressLint
import android.content.Intent
import androidx.core.app.JobIntentService
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.SessionHelper
import ru.dalretra.mobile.presentation.presenter.prediction.FreeMoneyNotificationPresenterInput

class FreeMoneyNotificationService : JobIntentService() {
    lateinit var presenter: FreeMoneyNotificationPresenterInput

    @SuppressLint("CheckResult")
    override fun onHandleWork(intent: Intent) {
        SessionHelper.initialize()
        // Injection runs only once per service instance, so a presenter that is already set is
        // reused.
        if (!::presenter.isInitialized) {
            (application as DalreTra).appComponent().freeMoneyNotificationComponent().inject(this)
        }
        presenter.showNotification()
    }
}
