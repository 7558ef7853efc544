/*
 * Feeds activity start and stop events to the auth, sync and session services. On each start, the
 * auth observer decides whether the session has just become authorized. If so, the session cache
 * is initialized if empty, then the users manager, subscription restore and last-SMS processing
 * run in that order. Data sync hears every start and stop, whatever the auth outcome. Apart from
 * the auth observer, each dependency comes through a provider and is fetched with get() only
 * inside the callback that uses it.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import javax.inject.Provider
import ru.dalretra.android.domain.UsersManager
import ru.dalretra.android.domain.auth.AuthObserverService
import ru.dalretra.android.domain.datasync.DataSyncManager
import ru.dalretra.android.domain.sms.SmsService
import ru.dalretra.android.infrastructure.payments.SubscriptionManager
import ru.dalretra.android.support.SessionCache

class ActivityLifecycleHandler(
    private val smsServiceProvider: Provider<SmsService>,
    private val authObserverService: AuthObserverService,
    private val dataSyncManager: Provider<DataSyncManager>,
    private val usersManager: Provider<UsersManager>,
    private val subscriptionManager: Provider<SubscriptionManager>,
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        if (authObserverService.onActivityStarted(activity)) {
            // The cache is initialized only when it holds no current user, and this happens before
            // any of the managers below run.
            if (SessionCache.getCurrentUser() == null) SessionCache.ensureInitialized()
            usersManager.get().onSessionAuthorized()
            subscriptionManager.get().restoreSubscriptionsIfNeeded()
            smsServiceProvider.get().processLastSms()
        }

        // This runs on every start, after the auth branch when that branch runs.
        dataSyncManager.get().onActivityStarted(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {
        // On stop, the auth observer is notified before data sync, which is the reverse of their
        // order on start.
        authObserverService.onActivityStopped(activity)
        dataSyncManager.get().onActivityStopped(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}
}
