/*
 * A wizard step that lets the user pick a currency instrument and then stores it on the user and
 * on every account. onViewCreated shows the user's current instrument. The choose button opens
 * InstrumentPickerBottomDialog, whose callback replaces currentInstrument through showInstrument,
 * and the next button calls execute. execute saves the choice on a background thread, then calls
 * the base execute on the UI thread even if saving failed. The binding exists from onCreateView
 * until L4 sets it back to null.
 */
package ru.dalretra.android.presentation.view.wizardcurrency

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import databinding.WizardCurrencyBinding

import di.DI

import java.util.concurrent.Future

import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.WizardActivity
import ru.dalretra.android.domain.Analytics
import ru.dalretra.android.fragments.BaseFragment
import ru.dalretra.android.presentation.view.instrumentpicker.InstrumentPickerBottomDialog
import ru.dalretra.android.support.AppData
import ru.dalretra.android.support.Clock
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentItem
import ru.dalretra.mobile.domain.model.entity.InstrumentEntity

class WizardCurrencyFragment : BaseFragment(), WizardActivity.WizardStep {
    private var _binding: WizardCurrencyBinding? = null
    /**
     * Throws if read before onCreateView or after L4.
     */
    private val binding get() = _binding!!
    /**
     * Set by showInstrument during onViewCreated. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentInstrument: InstrumentItem

    override fun E4(savedInstanceState: Bundle?) {
        super.E4(savedInstanceState)
    }

    override fun prepare(activity: WizardActivity): Future<Boolean>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = WizardCurrencyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun execute(vararg arguments: Any) {
        // The id is converted on the calling thread, so a later instrument change does not affect
        // this save.
        val rubCurrency = currentInstrument.id.toLong()
        DalreTra.runInBackground {
            try {
                // A single timestamp is used, so the user and all accounts get the same changed
                // value.
                val now = Clock.now()
                AppData.getUser().currency = rubCurrency
                AppData.getUser().changed = now
                AppData.getUser().save()

                // If there is no current account, !! throws into the catch below, after the user
                // has already been saved.
                val currentAccount = AppData.getAccount(AppData.getCurrentAccountId())!!
                currentAccount.updateInstrument(rubCurrency)
                currentAccount.save()
                // changing the other accounts
                for (account in AppData.accounts.values) {
                    // This is an identity check: the current account was updated through
                    // updateInstrument above and is skipped here.
                    if (account !== currentAccount) { // current account already changed
                        account.instrument = rubCurrency
                        account.changed = now
                        account.save()
                    }
                }
            } catch (e: Exception) {
                // An exception stops the remaining accounts, but saves made earlier in the block
                // are kept.
                DalreTra.handleException(e)
            }
            // This runs after the try/catch, so the wizard advances whether or not saving
            // succeeded.
            DalreTra.runOnUiThread {
                super.execute(*arguments)
            }
        }
    }

    override fun L4() {
        _binding = null
        super.L4()
    }

    override fun title(): String? {
        return "Визард выбор валюты"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the initial item from the user's instrument, using lid as a string id.
        val defaultInstrument = AppData.getUser().instrument
        showInstrument(
                InstrumentItem.create(
                        InstrumentEntity.InstrumentRef(
                                defaultInstrument.lid.toString(),
                                defaultInstrument.shortTitle,
                                defaultInstrument.symbol,
                        ),
                        defaultInstrument.title,
                        DI.component()
                )
        )

        binding.nextButton.setOnClickListener {
            // Analytics is logged right away, before the background save finishes.
            execute()
            Analytics.getInstance().logEvent("wizard_currency_selected", null)
        }

        binding.chooseButton.text = getString(R.string.wizardCurrency_choose)
        binding.chooseButton.setOnClickListener {
            // The callback replaces currentInstrument, so the next execute saves the instrument
            // that was picked.
            val dialog = InstrumentPickerBottomDialog(
                    requireContext(),
                    getString(R.string.wizard_currencyInfo_title),
                    currentInstrument.id,
                    { newInstrument -> showInstrument(newInstrument) },
            )
            dialog.show()
        }
    }

    private fun showInstrument(instrument: InstrumentItem) {
        currentInstrument = instrument
        binding.instrumentCell.bindInstrument(instrument)
        // Marks the cell as selected, which shows the check and the accent colors for the bound
        // instrument.
        binding.instrumentCell.isSelected = true
    }
}
