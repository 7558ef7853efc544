/*
 * Fragment that renders the data-entry-method chooser in Compose and forwards the user's choice or
 * dismissal to a parent fragment implementing WizardConnectionView. Other code pushes screen state
 * into eventFlow, and the composable collects it and recomposes on each new value. The listener is
 * set in onAttach and again in onCreateView, and cleared in onDestroyView. Once it is cleared, the
 * safe calls drop any later events.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.flow.MutableStateFlow
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState

class WizardConnectionEntryMethodFragment : BaseZenFragment() {

    private var listener: WizardConnectionView? = null
    /**
     * Starts as null, so the screen gets a null state until a value is emitted, and a StateFlow
     * skips a value equal to the current one.
     */
    val eventFlow = MutableStateFlow<WizardConnectionViewState.ChooseDataEntryMethod?>(null)

    private fun onEvent(event: WizardConnectionEntryMethodEvent) {
        when (event) {
            is WizardConnectionEntryMethodEvent.Dismiss -> {
                listener?.showConnecting()
            }

            is WizardConnectionEntryMethodEvent.OptionSelected -> {
                listener?.showDataEntryMethod(event.method)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // let runs even when parentFragment is null; the is check then fails and the listener is
        // left unchanged.
        parentFragment.let {
            if (it is WizardConnectionView) {
                listener = it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        listener = parentFragment as? WizardConnectionView
        return ComposeView(requireContext()).apply {
            setContent {
                ZenTheme {
                    val state by eventFlow.collectAsState()

                    WizardConnectionEntryMethodScreen(
                        state,
                        onNavigationEvent = this@WizardConnectionEntryMethodFragment::onEvent,
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        listener = null
        super.onDestroyView()
    }
}
