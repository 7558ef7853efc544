/*
 * Publishes whether wizard setup is ready through a state flow that starts as null. onCreate picks
 * the first state from the SMS parsing interactor's availability check and its parsing flag.
 * onStart logs a view event and, only while the state is Unavailable, runs the app setup and
 * switches to Ready. A mutex taken with tryLock drops overlapping onStart runs instead of queueing
 * them.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.setup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import ru.dalretra.android.domain.interactor.wizardsetup.WizardSetupInteractor
import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.SmsParsingInteractor as WizardSmsParsingInteractor
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapStateFlow
import ru.dalretra.mobile.util.Either

class WizardSetupViewModel(
    private val scope: CoroutineScope,
    private val interactor: WizardSetupInteractor,
    private val wizardSmsParsingInteractor: WizardSmsParsingInteractor,
    private val analytics: AnalyticsTracker
) {

    private val mutex = Mutex()
    private val mutableState = MutableStateFlow<WizardSetupState?>(null)
    val state: StateFlow<WizardSetupState?>
    init {
        state = mutableState.wrapStateFlow()
    }

    fun onCreate() {
        scope.launch {
            // A Left result goes straight to Ready; only a Right result asks isParsingEnabled, and
            // false from it gives Unavailable.
            when (wizardSmsParsingInteractor.checkAvailability()) {
                is Either.Left -> mutableState.tryEmit(WizardSetupState.Ready)
                is Either.Right -> {
                    val isSmsPermissionGranted = wizardSmsParsingInteractor.isParsingEnabled()
                    if (isSmsPermissionGranted) {
                        mutableState.tryEmit(WizardSetupState.Ready)
                    } else {
                        mutableState.tryEmit(WizardSetupState.Unavailable)
                    }
                }
            }
        }
    }

    fun onStart() {
        analytics.track("wizard_setup_view", null)
        scope.launch {
            // tryLock returns false while another run holds the lock, so this launch ends at once
            // without running setup twice.
            if (!mutex.tryLock()) return@launch
            try {
                // If onCreate has not emitted yet, the value is still null, so setup is skipped
                // here as well.
                if (state.value !is WizardSetupState.Unavailable) return@launch
                interactor.setupApp()
                mutableState.emit(WizardSetupState.Ready)
            } finally {
                mutex.unlock()
            }
        }
    }
}
