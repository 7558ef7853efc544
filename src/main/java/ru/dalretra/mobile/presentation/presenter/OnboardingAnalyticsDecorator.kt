/*
 * Wraps another AnalyticsTracker and passes most calls straight through, but renames track events
 * by onboarding variant. The variant is read from AuthPreferences once, on first use, and mapped
 * to a prefix. track logs the prefixed name and, for the events in directEvents, also the bare
 * name. sendWizardVariant reports the variant itself as a Firebase event and sends nothing for
 * None.
 */
package ru.dalretra.mobile.presentation.presenter

import plugins.AnalyticsTracker
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.data.preferences.OnboardingVariant
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct

class OnboardingAnalyticsDecorator(
    private val analytics: AnalyticsTracker,
    private val authPreferences: AuthPreferences
) : AnalyticsTracker {

    companion object

    /**
     * This is lazy, so this instance does not see a stored variant that changes after its first
     * read.
     */
    private val onboardingVariant: OnboardingVariant by lazy {
        authPreferences.onboardingVariant
    }

    private val prefix: String by lazy {
        when (onboardingVariant) {
            OnboardingVariant.None -> ""
            OnboardingVariant.RegisterFirst -> "aa_"
            OnboardingVariant.ValueFirst -> "bb_"
        }
    }

    private val directEvents = listOf(
        "sign_up",
        "log_in",
        "wizard_complete"
    )

    override fun logFirebaseEvent(type: String, map: Map<String, Any?>?) {
        analytics.logFirebaseEvent(type, map)
    }

    override fun reportSimpleEvent(type: String) {
        analytics.reportSimpleEvent(type)
    }

    override fun logEvent(type: String, map: Map<String, Any?>?) {
        analytics.logEvent(type, map)
    }

    override fun logPurchase(product: SubscriptionProduct, billingProvider: String, extra: String?) {
        analytics.logPurchase(product, billingProvider, extra)
    }

    override fun track(type: String, map: Map<String, Any?>?) {
        logEvent(prefix + type, map)
        // With RegisterFirst, track("log_in") logs both aa_log_in and log_in. With None the prefix
        // is empty, so log_in is logged only once.
        if (type in directEvents && prefix.isNotEmpty()) {
            logEvent(type, map)
        }
    }

    fun sendWizardVariant() {
        val variation = when (onboardingVariant) {
            OnboardingVariant.None -> return
            OnboardingVariant.RegisterFirst -> "aa"
            OnboardingVariant.ValueFirst -> "bb"
        }
        logFirebaseEvent("wizard", mapOf("variation" to variation))
    }
}
