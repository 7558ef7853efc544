/*
 * A wizard step that shows the user's current currency, lets them pick another from a bottom-sheet
 * picker and passes the chosen id to the view model on Done. The selected instrument starts from
 * the session user, is drawn in onViewCreated, and is replaced and redrawn by the picker callback.
 * The view model arrives through setViewModel and also drives screen tracking on each resume.
 */
package ru.dalretra.android.presentation.view.wizard.currency

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.binding2.WizardCurrencyBinding
import kotlinx.coroutines.launch
import app.budget.Instrument2
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.instrumentpicker.InstrumentPickerBottomDialog
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentVO
import ru.dalretra.mobile.presentation.presenter.wizard.currency.WizardCurrencyState
import ru.dalretra.mobile.presentation.presenter.wizard.currency.WizardCurrencyViewModel
import localization.Scheduler

class WizardCurrencyFragment : BaseZenFragment() {
    override fun getAnalyticsScreen(): String {
        return "Визард выбор валюты"
    }

    private var binding: WizardCurrencyBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WizardCurrencyBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Throws if called before onCreateView or after onDestroyView, so code that may run without a
     * view uses binding?. instead.
     */
    private fun requireBinding(): WizardCurrencyBinding = binding!!

    private fun showInstrument(instrument: InstrumentVO) {
        binding?.run {
            viewSelectedCurrency.bind(instrument)
            // Forcing the selected state gives the current choice the accent color and a visible
            // check mark.
            viewSelectedCurrency.setSelected(true)
        }
    }

    /**
     * Built from the session's current user when the fragment object is constructed. It converts
     * the numeric lid to a string id and uses shortTitle as the code.
     */
    private var selectedInstrument: InstrumentVO = SessionCache.getCurrentUser().getInstrument().run {
        InstrumentVO.create(
            instrument = Instrument2.Data(
                id = lid.toString(),
                code = shortTitle,
                symbol = symbol
            ),
            title = title,
            resources = Scheduler.getLocalizedStrings()
        )
    }

    @Suppress("UNUSED")
    fun setViewModel(value: Any?) {
        // A value of any other type is ignored. Collection runs in the fragment's lifecycleScope,
        // so it stops when the fragment is destroyed, not when only its view is destroyed.
        val viewModel = value as? WizardCurrencyViewModel ?: return
        this.viewModel = viewModel
        lifecycleScope.launch {
            viewModel.state.collect { applyState(it) }
        }
    }

    private var viewModel: WizardCurrencyViewModel? = null

    private fun setSelectedInstrument(instrument: InstrumentVO) {
        // The field is updated even if the view is already gone; in that case showInstrument draws
        // nothing.
        selectedInstrument = instrument
        showInstrument(instrument)
    }

    override fun onResume() {
        super.onResume()
        viewModel?.trackScreen()
    }

    private fun applyState(state: WizardCurrencyState?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showInstrument(selectedInstrument)

        requireBinding().run {
            btnDone.setOnClickListener {
                viewModel?.onProceedButtonClicked(selectedInstrument.id)
            }
            btnSelectCurrency.text = getString(R.string.wizardCurrency_choose)
            btnSelectCurrency.setOnClickListener {
                InstrumentPickerBottomDialog(
                    context = requireContext(),
                    title = getString(R.string.wizard_currencyInfo_title),
                    query = null
                ) { instrument ->
                    setSelectedInstrument(instrument)
                }.show()
            }
        }
    }
}
