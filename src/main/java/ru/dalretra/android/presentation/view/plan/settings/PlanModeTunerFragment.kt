/*
 * Hosts the plan mode settings screen. onCreate injects dependencies and obtains the view model,
 * and onCreateView returns a ComposeView that renders PlanModeTunerScreen from the view model's
 * state. User actions come back through onEvent. The fragment handles closing and the help dialog
 * itself, and forwards option toggles and mode switches to the view model. viewModel is set in
 * onCreate and must be ready before the view is built or back presses are handled.
 */
package ru.dalretra.android.presentation.view.plan.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import ru.dalretra.android.presentation.view.plan.settings.PlanSettingsViewEvent as PlanModeTunerNavigationEvent
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.PlanModeTunerModule
import ru.dalretra.android.presentation.view.plan.help.PlanHelpDialogFragment
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanModeTunerViewModel
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanModeTunerViewState

class PlanModeTunerFragment : BaseZenFragment() {

    @Inject
    lateinit var viewModelProvider: javax.inject.Provider<PlanModeTunerViewModel>

    lateinit var viewModel: PlanModeTunerViewModel

    private fun onEvent(event: PlanModeTunerNavigationEvent) {
        when (event) {

            is PlanModeTunerNavigationEvent.OnCloseClick -> {
                val activity = this@PlanModeTunerFragment.activity
                // activity is null while the fragment is detached; in that case the close click
                // does nothing.
                activity?.onBackPressed()
            }
            is PlanModeTunerNavigationEvent.OnInfoClick -> {
                showHelpDialog()
            }
            is PlanModeTunerNavigationEvent.OnOptionCheckedChanged -> {
                viewModel.toggleSetting(event.option)
            }
            is PlanModeTunerNavigationEvent.OnPlanModeSwitched -> {
                viewModel.setSelectedMode(event.mode)
            }
        }
    }

    private fun showHelpDialog() {
        val dialog = PlanHelpDialogFragment.newInstance()
        // The dialog is shown on childFragmentManager, tagged with its class name, so it belongs
        // to this fragment rather than to the activity.
        dialog.show(childFragmentManager, PlanHelpDialogFragment::class.java.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before the next line, or reading the lateinit viewModelProvider
        // throws. The module receives this fragment's lifecycleScope, whose coroutines are
        // cancelled when the fragment is destroyed.
        DalreTra.getAppComponent().createAttachmentScreen(PlanModeTunerModule(lifecycleScope)).inject(this)
        viewModel = viewModelProvider.get()
        viewModel.onCreate()
    }

    override fun onCreateView(inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        return ComposeView(context).apply {
            setContent {
                ZenTheme {
                    // Until the state flow emits, uiState is null and nothing is drawn. Each later
                    // emission recomposes the screen with the newest state.
                    val uiState: PlanModeTunerViewState? by viewModel.state.collectAsState(initial = null)
                    uiState?.let { viewState ->
                        PlanModeTunerScreen(viewState, ::onEvent)
                    }
                }
            }
        }
    }

    /**
     * Notifies the view model and then returns false, so this fragment does not report the back
     * press as consumed.
     */
    override fun isBackHandled(): Boolean {
        viewModel.onBackPressed()
        return false
    }
}
