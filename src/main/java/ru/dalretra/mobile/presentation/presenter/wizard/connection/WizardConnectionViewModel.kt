/*
 * Drives the bank-connection step of an onboarding wizard through one MutableStateFlow that is
 * exposed read-only as state. onCreate loads a variant and emits the first screen. After that,
 * proceed, onConnect and onViewShown read state.value to choose a branch, so they only do
 * something useful once onCreate's coroutine has emitted. Each transition sends analytics events.
 * The flow ends either on Loading or by handing off to the router through onStepChanged.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.connection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import ru.dalretra.mobile.data.preferences.OnboardingConnectionStepVariant
import ru.dalretra.mobile.domain.interactor.wizard.connection.ConnectionInteractor
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapStateFlow
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator

class WizardConnectionViewModel(
    private val scope: CoroutineScope,
    private val interactor: ConnectionInteractor,
    private val router: ConnectionStepListener,
    private val analytics: OnboardingAnalyticsDecorator,
    private val resources: LocalizedStrings
) {

    /**
     * Stays null until onCreate's coroutine emits. On a MutableStateFlow, tryEmit always succeeds
     * and replaces the current value.
     */
    private val mutableState = MutableStateFlow<WizardConnectionViewState?>(null)
    val state: StateFlow<WizardConnectionViewState?> = mutableState.wrapStateFlow()

    fun onCreate() {
        scope.launch {
            val variant = interactor.loadVariant()
            // CHOOSE_ENTRY_METHOD opens on the intro screen. Every other variant, NONE included,
            // opens directly on ConnectionView.
            mutableState.tryEmit(
                if (variant == OnboardingConnectionStepVariant.CHOOSE_ENTRY_METHOD) {
                    WizardConnectionViewState.ChooseEntryMethod
                } else {
                    WizardConnectionViewState.ConnectionView
                }
            )
            trackVariant(variant)
        }
    }

    fun onProceed() {
        proceed()
    }

    /**
     * Used with tryLock instead of lock, so a second tap while a proceed is suspended (for example
     * in isBankConnected or syncAccounts) is dropped, not queued.
     */
    private val mutex = Mutex()

    private fun proceed() {
        scope.launch {
            // Skip if another proceed is still running
            if (!mutex.tryLock()) return@launch
            try {
                // From the intro, moves to the question screen built from the current
                // dataEntryMethod, which is IMPORT unless changed.
                if (state.value is WizardConnectionViewState.ChooseEntryMethod) {
                    analytics.track("wizard_connection_question_view")
                    mutableState.tryEmit(buildViewState())
                } else if (
                    state.value is WizardConnectionViewState.ConnectionView ||
                    state.value is WizardConnectionViewState.ChooseDataEntryMethod
                ) {
                    // A connected bank takes priority over the selected option: it syncs accounts
                    // and finishes on Loading even if MANUAL was chosen.
                    val bankConnected = interactor.isBankConnected()
                    if (bankConnected) {
                        analytics.track("wizard_connection_bank_connected")
                        analytics.logEvent("registration.sync", mapOf("show" to true, "sync_created" to true))
                        interactor.syncAccounts()
                        mutableState.tryEmit(WizardConnectionViewState.Loading)
                    } else if (state.value is WizardConnectionViewState.ChooseDataEntryMethod &&
                        dataEntryMethod == WizardConnectionViewState.DataEntryMethod.IMPORT
                    ) {
                        // IMPORT with no bank connected leaves the state unchanged and defers to
                        // onConnect, which tracks the tap and calls the router.
                        onConnect()
                    } else {
                        if (state.value is WizardConnectionViewState.ChooseDataEntryMethod &&
                            dataEntryMethod == WizardConnectionViewState.DataEntryMethod.MANUAL
                        ) {
                            analytics.track("wizard_connection_question_tap_manual")
                        } else {
                            analytics.track("wizard_connection_tap_skip")
                            analytics.logEvent("registration.sync", mapOf("show" to true, "sync_created" to false))
                        }
                        // Reached for MANUAL on the question screen, or for skip from
                        // ConnectionView. Both end on Loading but log different events.
                        mutableState.tryEmit(WizardConnectionViewState.Loading)
                    }
                }
            } finally {
                // Releasing in finally keeps a throwing interactor call from leaving the mutex
                // locked, which would make every later proceed return early.
                mutex.unlock()
            }
        }
    }

    fun onConnect() {
        // Only the question screen and ConnectionView lead to the router. Null, Loading and the
        // intro return without any call.
        when (state.value) {
            is WizardConnectionViewState.ChooseDataEntryMethod ->
                analytics.track("wizard_connection_question_tap_connect")
            is WizardConnectionViewState.ConnectionView ->
                analytics.track("wizard_connection_tap_connect")
            else -> return
        }
        router.onStepChanged()
    }

    fun onManualEntrySelected() {
        // Sets the field without re-emitting a view state, because proceed immediately replaces
        // the screen.
        dataEntryMethod = WizardConnectionViewState.DataEntryMethod.MANUAL
        proceed()
    }

    fun onPluginListClosed() {
        scope.launch {
            // Proceeds only when a bank has become connected. proceed then takes whichever branch
            // the current state selects.
            if (interactor.isBankConnected()) {
                proceed()
            }
        }
    }

    fun onViewShown() {
        // Any state other than ConnectionView, including null and Loading, is logged as the intro
        // view.
        val event = if (state.value is WizardConnectionViewState.ConnectionView) {
            "wizard_connection_view"
        } else {
            "wizard_connection_intro_view"
        }

        analytics.track(event)
    }

    /**
     * Kept outside the flow so it survives state changes. It is read by buildViewState and by
     * proceed's branching.
     */
    private var dataEntryMethod = WizardConnectionViewState.DataEntryMethod.IMPORT
    fun setDataEntryMethod(dataEntryMethod: WizardConnectionViewState.DataEntryMethod) {
        // Setting the same method again emits nothing. A change rebuilds the question screen
        // whatever the current state is.
        if (this.dataEntryMethod != dataEntryMethod) {
            this.dataEntryMethod = dataEntryMethod
            mutableState.tryEmit(buildViewState())
        }
    }

    /**
     * Exactly one option is selected. For example, MANUAL marks the second option and takes the
     * button title from the proceedManual key.
     */
    private fun buildViewState(): WizardConnectionViewState.ChooseDataEntryMethod {
        val options = listOf(
            WizardConnectionViewState.ChooseDataEntryMethod.Option(
                method = WizardConnectionViewState.DataEntryMethod.IMPORT,
                title = resources.getString("wizardConnectionQuestion_optionImport"),
                description = resources.getString("wizardConnectionQuestion_optionImportDescription"),
                isSelected = dataEntryMethod == WizardConnectionViewState.DataEntryMethod.IMPORT
            ),
            WizardConnectionViewState.ChooseDataEntryMethod.Option(
                method = WizardConnectionViewState.DataEntryMethod.MANUAL,
                title = resources.getString("wizardConnectionQuestion_optionManual"),
                description = resources.getString("wizardConnectionQuestion_optionManualDescription"),
                isSelected = dataEntryMethod == WizardConnectionViewState.DataEntryMethod.MANUAL
            )
        )
        val proceedButtonTitle = if (dataEntryMethod == WizardConnectionViewState.DataEntryMethod.IMPORT)
            resources.getString("wizardConnectionQuestion_proceedImport")
        else
            resources.getString("wizardConnectionQuestion_proceedManual")
        return WizardConnectionViewState.ChooseDataEntryMethod(
            options = options,
            proceedButtonTitle = proceedButtonTitle
        )
    }

    private fun trackVariant(variant: OnboardingConnectionStepVariant) {
        // NONE logs nothing. Any other variant logs a "wizard" event with the key from
        // ConnectionStepKeys.
        if (variant == OnboardingConnectionStepVariant.NONE) return
        analytics.logEvent(
            "wizard",
            mapOf("variation" to ConnectionStepKeys.getStepKey(variant))
        )
    }
}
