package analytics

import onboarding.OnboardingStore
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator

/**
 * Reports the PIN step of the onboarding, named as the other onboarding steps are (wizard_<step>_...).
 */
class AnalyticsOnboardingInteractor(
    private val store: OnboardingStore,
    private val analytics: OnboardingAnalyticsDecorator
) {
    fun onPinScreenShown() {
        analytics.track("wizard_pin_view")
    }

    fun onPinCreated() {
        analytics.track("wizard_pin_created")
    }
}
