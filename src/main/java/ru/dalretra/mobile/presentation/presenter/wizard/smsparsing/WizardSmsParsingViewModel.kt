/*
 * Drives the wizard's SMS parsing step through a state flow that starts as null. onCreate emits
 * Completed when availability is Left or parsing is already enabled, and PermissionRequired
 * otherwise. Next, Skip and the permission callback all go through proceed. Under a non-blocking
 * mutex, and only from PermissionRequired, proceed stores the permission outcome, logs it and
 * emits Completed. Next without a granted permission hands off to the router instead. onStart
 * picks the analytics screen name from the onboarding variant.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.smsparsing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import ru.dalretra.mobile.data.preferences.OnboardingConnectionStepVariant
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.SmsParsingInteractor as WizardSmsParsingInteractor
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapStateFlow
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator
import ru.dalretra.mobile.util.Either

class WizardSmsParsingViewModel(
    private val scope: CoroutineScope,
    private val interactor: WizardSmsParsingInteractor,
    private val router: SmsParsingListener,
    private val analytics: OnboardingAnalyticsDecorator
) {

    private val mutex = Mutex()
    private val mutableState = MutableStateFlow<WizardSmsParsingState?>(null)
    val state: StateFlow<WizardSmsParsingState?>
    /**
     * This is the prefix of every analytics event name here. onStart replaces it inside a
     * coroutine, so events tracked before that coroutine runs use this default.
     */
    private var screenName: String = "wizard_sms_parsing"

    init {
        state = mutableState.wrapStateFlow()
    }

    fun onCreate() {
        scope.launch {
            when (interactor.checkAvailability()) {
                is Either.Left -> {
                    interactor.setParsingEnabled(false)
                    mutableState.tryEmit(WizardSmsParsingState.Completed)
                }
                is Either.Right -> {
                    val isSmsParsingEnabled = interactor.isParsingEnabled()
                    if (isSmsParsingEnabled) {
                        interactor.setParsingEnabled(false)
                        mutableState.tryEmit(WizardSmsParsingState.Completed)
                    } else {
                        mutableState.tryEmit(WizardSmsParsingState.PermissionRequired)
                    }
                }
            }
        }
    }

    /**
     * The permission dialog has closed, so proceed records the outcome rather than handing off to
     * the router.
     */
    fun onPermissionRequestFinished() = proceed(true)

    fun onNextClick() {
        analytics.track("${screenName}_tap_next", null)
        proceed(false)
    }

    fun onSkipClick() {
        analytics.track("${screenName}_tap_skip", null)
        proceed(true)
    }

    fun onStart() {
        scope.launch {
            val variant = interactor.getOnboardingVariant()
            screenName = if (variant == OnboardingConnectionStepVariant.CHOOSE_ENTRY_METHOD) {
                "wizard_connection_sms"
            } else {
                "wizard_sms_parsing"
            }
            analytics.track("${screenName}_view", null)
        }
    }

    /**
     * isPermissionRequestFinished is true for Skip and the permission callback, and false for
     * Next.
     */
    private fun proceed(isPermissionRequestFinished: Boolean) {
        scope.launch {
            // A call that arrives while another proceed holds the lock is dropped, not queued.
            if (!mutex.tryLock()) return@launch
            try {
                // Once Completed is emitted, later calls return here, so the outcome is recorded
                // at most once per PermissionRequired state.
                if (state.value !is WizardSmsParsingState.PermissionRequired) return@launch
                // Left maps to null and Right to its value, so only a Right(true) counts as
                // granted.
                val permissionResult = when (val availabilityResult = interactor.checkAvailability()) {
                    is Either.Left -> null
                    is Either.Right -> availabilityResult.value
                }
                // Without a granted permission the router takes over unless the permission request has finished
                if (permissionResult != true && !isPermissionRequestFinished) {
                    router.onSmsParsingDone()
                    return@launch
                }
                // For example, Skip with Left or Right(false) arrives with false here. It then
                // logs permission_denied and disables parsing.
                val isPermissionGranted = permissionResult ?: false
                if (isPermissionGranted) {
                    analytics.track("${screenName}_permission_granted", null)
                } else {
                    analytics.track("${screenName}_permission_denied", null)
                }
                interactor.setParsingEnabled(isPermissionGranted)
                analytics.trackEvent(
                    type = "permission",
                    data = mapOf("sms" to isPermissionGranted)
                )
                mutableState.emit(WizardSmsParsingState.Completed)
            } finally {
                // The finally block also runs on the early returns above, so the lock is always
                // released.
                mutex.unlock()
            }
        }
    }
}
