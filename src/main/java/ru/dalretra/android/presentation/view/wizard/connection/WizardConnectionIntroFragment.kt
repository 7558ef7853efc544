/*
 * Fragment that shows the intro screen in a loading state, reveals its content after a delay, and
 * forwards the Start event to a parent fragment implementing WizardConnectionView, which is asked
 * to show the connecting step. The listener is set in onAttach and onCreateView and cleared in
 * onDestroyView, so events arriving after that are dropped.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.theme.ZenTheme

class WizardConnectionIntroFragment : BaseZenFragment() {

    private var listener: WizardConnectionView? = null

    private fun onEvent(event: WizardConnectionFlow) {
        when (event) {
            is WizardConnectionFlow.Start -> {
               listener?.showConnecting()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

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
                    val coroutineScope = rememberCoroutineScope()

                    // Starts false so the content is hidden on first composition; remember keeps
                    // the same state object across recompositions.
                    val showContent = remember { mutableStateOf(false) }

                    wizardConnectionIntroScreen(
                        showContent = showContent,
                        loading = true,
                        onEvent = this@WizardConnectionIntroFragment::onEvent
                    )

                    // Reveal the content after a one-second delay
                    SideEffect {
                        // SideEffect runs after every successful composition, so each
                        // recomposition launches another delayed coroutine; these run in the
                        // composition's scope and are cancelled when it leaves.
                        coroutineScope.launch {
                            delay(1000L)

                            // Writing the state triggers a recomposition with the content shown.
                            showContent.value = true
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        listener = null
        super.onDestroyView()
    }
}
