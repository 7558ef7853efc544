/*
 * Inflates WizardConnectionInfoBinding and forwards its two button clicks to the parent fragment,
 * but only when that parent implements WizardConnectionView. The listener is captured in onAttach
 * and cleared in onDetach. The binding is created in onCreateView and released in onDestroyView.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.fragments.BaseZenFragment
import app.binding2.WizardConnectionInfoBinding

/**
 * Содержит кнопки подключения и пропуска
 * Вставлен в;  WizardConnectionMainFragment
 */
class WizardConnectionIntroFragment2 : BaseZenFragment() {
    /**
     * Stays null when there is no parent fragment or the parent isn't a WizardConnectionView; both
     * buttons then do nothing.
     */
    private var listener: WizardConnectionView? = null
    private var _binding: WizardConnectionInfoBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that range throws.
     */
    private val binding get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? WizardConnectionView)?.also { listener = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = WizardConnectionInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so the binding stops referencing the destroyed view hierarchy.
        _binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.startSyncButton.setOnClickListener { view -> onCreateClick(view) }
        binding.skipButton.setOnClickListener { view -> onSkipClick(view) }
    }

    /**
     * In WizardConnectionMainFragment, showConnected leads to onManualEntrySelected and then
     * dispatchResult.
     */
    private fun onSkipClick(view: View) {
        listener?.showConnected()
    }

    /**
     * The start button calls showConnectionError, which WizardConnectionMainFragment maps to
     * onConnect.
     */
    private fun onCreateClick(view: View) {
        listener?.showConnectionError()
    }


}
