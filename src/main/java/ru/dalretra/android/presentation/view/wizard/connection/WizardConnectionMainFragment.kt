/*
 * Hosts one child screen in a container and drives it from a WizardConnectionViewModel passed to
 * setViewModel. View callbacks and activity results call the view model directly. While no view
 * model is set, they are queued as ActionMessage values and replayed in order later. Each
 * collected state is rendered by adding or replacing the child fragment. A state that arrives
 * while there is no view waits in pendingState until onViewCreated.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import java.util.LinkedList
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState
import app.binding2.FragmentContainerBinding

class WizardConnectionMainFragment : BaseZenFragment(), WizardConnectionView {

    /**
     * Non-null only between onCreateView and onDestroyView; renderState uses it to tell whether a
     * view exists.
     */
    private var binding: FragmentContainerBinding? = null
    private var viewModel: WizardConnectionViewModel?= null

    /**
     * Holds only the latest unrendered state; an earlier one is overwritten.
     */
    private var pendingState: WizardConnectionViewState? = null
    /**
     * FIFO queue of calls made before a view model exists; setViewModel replays and empties it.
     */
    private val pendingActions = LinkedList<ActionMessage>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For request code 2, OK proceeds, 11 takes the skip route through showConnected, and any
        // other result, such as a cancel, reports the plugin list as closed.
        when(requestCode) {
            2 -> when(resultCode) {
                Activity.RESULT_OK -> handleDoneClick()
                11 -> showConnected()
                else -> viewModel?.onPluginListClosed() ?: pendingActions.add(ActionMessage.PluginListClose)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }

    }

    private fun handleDoneClick() {
        viewModel?.onProceed() ?: pendingActions.add(ActionMessage.DoneClick)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentContainerBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {

        super.onResume()
        // The view model is told the screen is shown every time onResume runs; without a view model this
        // is queued as Start.
        viewModel?.onViewShown() ?: pendingActions.add(ActionMessage.Start)
    }

    override fun showConnecting() {
        viewModel?.onProceed() ?: pendingActions.add(ActionMessage.DoneClick)
    }

    /**
     * Nothing is queued here, so without a view model the chosen method is not kept.
     */
    override fun showDataEntryMethod(method: WizardConnectionViewState.DataEntryMethod) {
        viewModel?.setDataEntryMethod(method)

    }

    override fun showConnectionError() {
        viewModel?.onConnect() ?: pendingActions.add(ActionMessage.CreateConnectionClick)
    }

    /**
     * Reached from the skip button and from result code 11; dispatchResult runs whether or not a
     * view model exists.
     */
    override fun showConnected() {
        viewModel?.onManualEntrySelected() ?: pendingActions.add(ActionMessage.SkipClick)
        dispatchResult()
    }

    /**
     * Only three state types produce a screen; for any other state, including null, the children
     * are left unchanged.
     */
    private fun renderState(state: WizardConnectionViewState?) {

        val binding = binding

        if (binding != null) {
            val currentFragment = childFragmentManager.findFragmentById(binding.container.id)
            val screenFragment: BaseZenFragment = when {
                state is WizardConnectionViewState.ChooseEntryMethod -> WizardConnectionIntroFragment()
                // The new fragment receives the state through its eventFlow before attachment; it
                // is discarded if the branch below reuses the current one.
                state is WizardConnectionViewState.ChooseDataEntryMethod -> WizardConnectionEntryMethodFragment().apply {
                    eventFlow.tryEmit(state)
                }
                state is WizardConnectionViewState.ConnectionView -> WizardConnectionIntroFragment2()
                else -> return
            }
            when {
                // A repeated ChooseDataEntryMethod updates the shown fragment in place instead of
                // replacing it.
                state is WizardConnectionViewState.ChooseDataEntryMethod && currentFragment is WizardConnectionEntryMethodFragment -> {
                    currentFragment.eventFlow.tryEmit(state)
                }
                // The first screen is added without animation; every later one replaces the
                // current child with slides, even for the same screen type.
                currentFragment == null -> {
                    // commitAllowingStateLoss lets this run after state is saved instead of
                    // throwing; such a change can be lost on restore.
                    childFragmentManager
                        .beginTransaction()
                        .add(binding.container.id, screenFragment, screenFragment.javaClass.name)
                        .commitAllowingStateLoss()
                }
                else -> {
                    childFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.slide_from_right,
                            R.anim.slide_to_left,
                            R.anim.slide_from_left,
                            R.anim.slide_to_right,
                        )
                        .replace(binding.container.id, screenFragment, screenFragment.javaClass.name)
                        .commitAllowingStateLoss()
                }
            }
        } else {
            pendingState = state
        }

    }

    /**
     * Keeps the argument only if it is a WizardConnectionViewModel; otherwise viewModel becomes
     * null.
     */
    fun setViewModel(viewModelOwner: Any?) {
        viewModel = viewModelOwner as? WizardConnectionViewModel
        // Queued actions go out before collection starts, in queue order; for example, Start then
        // DoneClick become onViewShown then onProceed.
        viewModel?.let {vm ->

            pendingActions.forEach { dispatchMessage(vm, it) }

            // The collector follows the fragment's lifecycle, not the view's, so it outlives view
            // recreation while renderState buffers states.
            lifecycleScope.launch {
                vm.state.collect {state ->
                    renderState(state)
                }
            }
        }
        // The queue is emptied even when the cast fails, which drops the queued actions.
        pendingActions.clear()
    }

    private fun dispatchMessage(vm: WizardConnectionViewModel, message: ActionMessage) {
        when(message) {
            ActionMessage.CreateConnectionClick -> vm.onConnect()
            ActionMessage.PluginListClose -> vm.onPluginListClosed()
            ActionMessage.Start -> vm.onViewShown()
            ActionMessage.SkipClick -> vm.onManualEntrySelected()
            ActionMessage.DoneClick -> vm.onProceed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView has already set the binding, so the replayed state is rendered rather than
        // stored again.
        pendingState?.let {
            pendingState = null
            renderState(it)
        }
    }

    /**
     * Each value stands for one deferred call, and dispatchMessage maps it to exactly one view
     * model method.
     */
    private enum class ActionMessage {
        Start, CreateConnectionClick, PluginListClose, DoneClick, SkipClick
    }

}
