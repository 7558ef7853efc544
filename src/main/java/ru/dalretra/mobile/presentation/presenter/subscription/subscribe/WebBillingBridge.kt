/*
 * Connects the web billing service's UI callbacks to a weakly held view, falling back to a
 * provider when that view is gone. confirmCancellation suspends the caller, keeps its continuation
 * and shows a localized cancellation dialog from the given scope. openPlans later resumes that
 * caller with true and closeScreen with false, so either one only has an effect after
 * confirmCancellation has started waiting.
 */
package ru.dalretra.mobile.presentation.presenter.subscription.subscribe

import delegates.weak
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.domain.service.subscription.billing.WebBillingService
import ru.dalretra.mobile.platform.DateFormatter
import ru.dalretra.mobile.presentation.LocalizedStrings

class WebBillingBridge(
        private val resources: LocalizedStrings,
        private val scope: CoroutineScope
) : WebBillingService.WebBillingUi, SubscribeNavigator {

    /**
     * Pending answer for confirmCancellation; while it is null, openPlans and closeScreen resume
     * nothing and have no effect.
     */
    private var continuation: Continuation<Boolean>? = null

    override fun openPlans() {
        continuation?.resume(true)
    }

    override fun closeScreen() {
        continuation?.resume(false)
    }

    var view: WebBillingViewInput? by weak()
    private var viewProvider: (() -> WebBillingViewInput?)? = null

    fun setViewProvider(provider: (() -> WebBillingViewInput?)?) {
        viewProvider = provider
    }

    // Falls back to the provider when the weakly held view is gone
    private fun getViewOrFallback(): WebBillingViewInput? {
        return view ?: viewProvider?.invoke()
    }

    override fun openPaymentUrl(url: String) {
        // The view call runs inside a coroutine of the shared scope, so this method returns before
        // the URL is opened.
        scope.launch {
            getViewOrFallback()?.openUrl(url)
        }
    }

    // Suspends until the user confirms or dismisses the cancellation dialog
    override suspend fun confirmCancellation(subscription: WebBillingService.WebBillingUi.SubscriptionVO): Boolean {
        // The Boolean passed to resume by openPlans or closeScreen becomes this method's return
        // value.
        return suspendCoroutine { cont ->
            continuation = cont
            // The continuation is stored before the dialog is shown, so a button press can only
            // resume this caller after it is stored.
            scope.launch {
                val confirmation = WebBillingViewInput.SubscriptionCancelConfirmation(
                        plan = subscription.type,
                        title = resources.getString("subscriptionCancel_title"),
                        planTitle = resources.getString(when (subscription.type) {
                            // The plan title key follows the plan, so PREMIUM reads
                            // "subscriptionPlan_premium" and FREE reads "subscriptionPlan_free".
                            SubscriptionService.SubscriptionPlan.PREMIUM -> "subscriptionPlan_premium"
                            SubscriptionService.SubscriptionPlan.FREE -> "subscriptionPlan_free"
                        }),
                        planSubtitle = resources.getString("subscriptionPlan_subscriptionTill",
                                DateFormatter("d MMM yyyy").format(subscription.tillDate)),
                        confirmButtonTitle = resources.getString("subscriptionCancel_cancelNow")
                )
                // If neither the view nor the provider gives a view, no dialog appears and the
                // caller stays suspended until openPlans or closeScreen is called.
                getViewOrFallback()?.showCancelConfirmation(confirmation)
            }
        }
    }
}
