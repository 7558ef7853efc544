/*
 * Hosts the connection step of a wizard: button clicks, resume and an activity result are
 * forwarded to a WizardConnectionViewModel, and the host activity is told when the user finishes
 * or skips. The view model is supplied from outside through setViewModel and may arrive after
 * events have already happened. Each event that finds no view model is queued as an ActionMessage
 * and replayed in order once a model is set. The binding exists only between onCreateView and
 * onDestroyView.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import databinding.WizardConnectionBinding
import java.util.LinkedList
import java.util.Queue
import ru.dalretra.android.fragments.ZenFragment
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel
import wizard.WizardConnectionListener

class WizardConnectionFragment : ZenFragment() {
    /**
     * One entry per view model call that can be deferred; dispatchMessage maps each entry to its
     * method.
     */
    private enum class ActionMessage { Start, CreateConnectionClick, PluginListClose, DoneClick, SkipClick }

    private var listener: WizardConnectionListener? = null
    private var binding: WizardConnectionBinding? = null
    private var viewModel: WizardConnectionViewModel? = null
    // Actions received before the view model is set; replayed in setViewModel
    private val pendingMessages: Queue<ActionMessage> = LinkedList()

    /**
     * Throws if used outside the view lifecycle, because onDestroyView clears binding.
     */
    private fun requireBinding(): WizardConnectionBinding = binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A context that does not implement the listener leaves it null, so done is not reported
        // and skip falls back to close().
        if (context is WizardConnectionListener) listener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WizardConnectionBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding().createConnectionButton.setOnClickListener { onCreateConnectionClick() }
        requireBinding().skipButton.setOnClickListener { onSkipClick() }
    }

    override fun onResume() {
        super.onResume()
        // start() runs on every resume; without a view model, Start is queued instead.
        viewModel?.start() ?: pendingMessages.add(ActionMessage.Start)
    }

    /**
     * A value that is not a WizardConnectionViewModel makes the model null, and the queue is then
     * cleared without replay. Example: a resume followed by a create click before the model
     * arrives queues Start, then CreateConnectionClick, and they are replayed in that order.
     */
    fun setViewModel(value: Any?) {
        viewModel = value as? WizardConnectionViewModel
        viewModel?.let { model ->
            for (message in pendingMessages) {
                dispatchMessage(model, message)
            }
        }
        pendingMessages.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2) {
            // For request code 2, RESULT_OK is handled as a done click, and any other result
            // counts as the plugin list being closed.
            if (resultCode == Activity.RESULT_OK) onDoneClick() else viewModel?.onPluginListClose() ?: pendingMessages.add(ActionMessage.PluginListClose)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun dispatchMessage(model: WizardConnectionViewModel, message: ActionMessage) =
        when (message) {
            ActionMessage.Start -> model.start()
            ActionMessage.CreateConnectionClick -> model.onCreateConnectionClick()
            ActionMessage.PluginListClose -> model.onPluginListClose()
            ActionMessage.DoneClick -> model.onDone()
            ActionMessage.SkipClick -> model.onSkip()
        }

    private fun onCreateConnectionClick() = viewModel?.onCreateConnectionClick() ?: pendingMessages.add(ActionMessage.CreateConnectionClick)

    private fun onDoneClick() {
        viewModel?.onDone() ?: pendingMessages.add(ActionMessage.DoneClick)
        // The listener is notified even when the view model call was only queued.
        listener?.onDone()
    }

    private fun onSkipClick() {
        viewModel?.onSkip() ?: pendingMessages.add(ActionMessage.SkipClick)
        // close() runs when no listener is attached or when its call yields null.
        listener?.onSkipped() ?: close()
    }
}
