/*
 * Shows one wizard poll step: the question, a selectable option list and an optional error, with
 * the next and skip buttons forwarded to the view model. States arrive from the view model's flow
 * once setViewModel succeeds. A selected state is drawn at once if a view exists, and it is also
 * kept in pendingState so onViewCreated can replay it. An answered state dispatches the result.
 * Every view model call is null-safe, so nothing reaches the view model before setViewModel.
 */
package ru.dalretra.android.presentation.view.wizard.poll

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.WizardPollBinding
import kotlinx.coroutines.launch
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollState
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollViewModel

class WizardPollFragment : BaseZenFragment() {
    private var viewModel: WizardPollViewModel? = null
    private var pendingState: WizardPollState.WizardPollStateSelected? = null
    private var binding: WizardPollBinding? = null

    private fun showPoll(binding: WizardPollBinding, state: WizardPollState.WizardPollStateSelected) {
        binding.title.text = state.poll.question

        // A new adapter is built for each state, so the preselection always comes from
        // state.selectedOptionId.
        val adapter: OptionsAdapter = OptionsAdapter(state.poll.options, state.selectedOptionId)
        // Taps only notify the view model. The list changes when a later state replaces this
        // adapter.
        adapter.setOnSelectListener { viewModel?.selectOption(it) }
        binding.optionsList.setAdapter(adapter)
        // The error is hidden with GONE when absent, so an error from an earlier state does not
        // stay on screen.
        if (state.error != null) {
            binding.errorText.text = state.error
            binding.errorText.visibility = View.VISIBLE
        } else {
            binding.errorText.visibility = View.GONE
        }
    }

    private fun renderOrDefer(state: WizardPollState.WizardPollStateSelected) {
        // Stored even when drawn, so a view recreated after onDestroyView shows the latest state
        // again.
        pendingState = state
        val b = binding
        if (b != null) {
            showPoll(b, state)
        } else {
            pendingState = state
        }
    }

    /**
     * Null and any other state type are ignored.
     */
    private fun handleState(state: WizardPollState?) {
        if (state is WizardPollState.WizardPollStateSelected) {
            renderOrDefer(state)
        } else if (state is WizardPollState.WizardPollStateAnswered) {
            this.dispatchResult()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has an effect only if setViewModel ran before onCreate.
        viewModel?.onCreate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = WizardPollBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onDestroyView() {
        // Cleared so that states arriving while there is no view are only stored, not drawn onto
        // the destroyed view.
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView sets binding just before this callback, so it is non-null here.
        val b = binding!!
        b.optionsList.setLayoutManager(LinearLayoutManager(requireContext()))
        viewModel?.trackScreen()
        b.nextButton.setOnClickListener { viewModel?.onProceedButtonClick() }
        b.skipButton.setOnClickListener { viewModel?.onSkipButtonClick() }
        // Replays the latest state onto the new view.
        pendingState?.let { showPoll(b, it) }
    }

    /**
     * Anything that is not a WizardPollViewModel is ignored and leaves the current view model in
     * place. Each accepted call launches a collector in lifecycleScope, which is cancelled when
     * the fragment is destroyed.
     */
    fun setViewModel(vm: Any?) {
        val scopedViewModel = vm as? WizardPollViewModel
        if (scopedViewModel == null) return

        this.viewModel = scopedViewModel
        lifecycleScope.launch {
            scopedViewModel.state.collect { state ->
                handleState(state)
            }
        }
    }
}
