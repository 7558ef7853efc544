/*
 * Background work that shows the pay-off notification only when a user is signed in. The session
 * is set up, the presenter is injected on first use and then asked to show the notification; start
 * queues this work from any context.
 */
package ru.dalretra.android.infrastructure.payoff

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.SessionCache as SessionHelper
import ru.dalretra.mobile.presentation.feature.payoff.PayOffPresenter

class PayOffNotificationService : JobIntentService() {
    lateinit var presenter: PayOffPresenter

    @SuppressLint("CheckResult")
    override fun onHandleWork(intent: Intent) {
        SessionHelper.initialize()
        // With no current user, nothing is injected and no notification is shown.
        if (SessionHelper.getCurrentUser() == null) {
            return
        }
        if (!::presenter.isInitialized) {
            (application as DalreTra).component.injectPayOffNotificationService(this)
        }
        presenter.showNotification()
    }

    companion object {
        fun start(context: Context) {
            // JobIntentService needs the same job ID for all work enqueued to one service class.
            JobIntentService.enqueueWork(context, PayOffNotificationService::class.java, 368403,
                    Intent(context, PayOffNotificationService::class.java))
        }
    }
}
