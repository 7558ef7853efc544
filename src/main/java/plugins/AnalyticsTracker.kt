package plugins

import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct

/**
 * Where the app reports its analytics events; implemented by ru.dalretra.android.domain.Analytics.
 */
interface AnalyticsTracker {
    fun logEvent(type: String, data: Map<String, Any?>?)

    fun reportSimpleEvent(type: String)

    fun logFirebaseEvent(type: String, data: Map<String, Any?>?)

    fun logPurchase(product: SubscriptionProduct, billingProvider: String, orderId: String?)

    fun track(type: String, data: Map<String, Any?>? = null) = logEvent(type, data)

    fun trackEvent(type: String, data: Map<String, Any?>? = null) = logEvent(type, data)
}
