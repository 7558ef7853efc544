/*
 * Shows and edits balance settings as the passive view of a presenter. The presenter pushes
 * accounts, toolbar values, the balance mode and the currency in through the show methods. User
 * actions go back to it through onItemChecked, onBalanceModeSelected, onItemSelected and
 * onDoneClick. Dependencies are injected in onCreate, so the presenter exists before onViewCreated
 * starts it. Views are reached through a binding that lives only between onCreateView and
 * onDestroyView, so the show methods that touch it return early when there is no view.
 */
package ru.dalretra.android.presentation.view.balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.FragmentBalanceBinding
import app.changes.AccountsUpdatedEvent
import inject.PresenterProvider
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.BalanceSettingsModule
import ru.dalretra.android.presentation.view.instrumentpicker.InstrumentPickerBottomDialog
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Instrument
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceAccountsVO
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceCurrencySettings
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceToolbarSettingsVO
import ru.dalretra.mobile.domain.interactor.balancesettings.CurrencyVO
import ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsPresenter2
import ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsView

class BalanceSettingsFragment : BaseZenFragment(), BalanceSettingsView {

    companion object Factory {

        /**
         * Takes no arguments; everything the screen displays reaches it from the presenter after
         * injection.
         */
        fun create(): BalanceSettingsFragment {
            return BalanceSettingsFragment()
        }
    }

    /**
     * Assigned by the inject call in onCreate; reading it before then throws, because it is
     * lateinit.
     */
    lateinit var presenterProvider: PresenterProvider<BalanceSettingsPresenter2>

    /**
     * Obtained once from the provider in onCreate and used by every callback, so it must be
     * assigned before onViewCreated calls onStart.
     */
    lateinit var presenter: BalanceSettingsPresenter2

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter unwraps it and
     * throws outside that window.
     */
    private var _binding: FragmentBalanceBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The module receives this fragment as the view together with its lifecycleScope, and
        // injection must finish before the provider is read on the next line.
        DalreTra.getAppComponent().createMoneyScreen(BalanceSettingsModule(this, this.lifecycleScope)).inject(this)
        presenter = presenterProvider.get()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBalanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment stops holding the inflated views once they are torn
        // down.
        _binding = null
        super.onDestroyView()
    }

    override fun showSettingsItem(accounts: BalanceAccountsVO) {
        // The presenter may call this while no view exists; returning here keeps the binding
        // getter from throwing.
        val view = this.view ?: return
        binding.listAccounts.layoutManager = LinearLayoutManager(context)
        // A new adapter is built on every call, so each update replaces the whole list, and each
        // toggle is forwarded to the presenter with its new checked state.
        binding.listAccounts.adapter = AccountsAdapter(accounts.accounts, view.context, object : AccountsAdapter.AccountToggleListener {
            override fun onToggled(account: BalanceAccountsVO.Account, checked: Boolean) {
                presenter.onItemChecked(account, checked)
            }
        })
    }

    override fun showBalanceMode(mode: BalanceToolbarSettingsVO.BalanceMode) {
        // Posts an AccountsUpdatedEvent for any mode value; the mode itself is not read here.
        DalreTra.getEventBus().post(AccountsUpdatedEvent())
    }

    override fun showSortOrder(settings: BalanceCurrencySettings) {
        if (view == null) return
        binding.tvValueCurrency.text = getCurrencyTitle(settings.currency)
    }

    override fun showToolbarSettings(settings: BalanceToolbarSettingsVO) {
        if (view == null) return
        // Every amount on this screen is formatted with the platform locale.
        binding.tvBalance.text = settings.balance.format(locale = ZenUtils.getPlatformLocale())
        binding.tvHave.text = settings.have.format(locale = ZenUtils.getPlatformLocale())

        // When available is null, both the value and its label are set to GONE so they take no
        // space; otherwise both are shown.
        settings.available?.let {
            binding.tvAvailable.text = it.format(locale = ZenUtils.getPlatformLocale())
            binding.tvAvailable.visibility = View.VISIBLE
            binding.tvAvailableLabel.visibility = View.VISIBLE
        } ?: run {
            binding.tvAvailable.visibility = View.GONE
            binding.tvAvailableLabel.visibility = View.GONE
        }

        // All three check marks are cleared first, then the when below marks the one matching the
        // mode, so an earlier mark is never left set.
        BalanceIconBinder.bind(binding.ivBalanceCheck, false)
        BalanceIconBinder.bind(binding.ivHaveCheck, false)
        BalanceIconBinder.bind(binding.ivHiddenCheck, false)

        when (settings.balanceMode) {
            BalanceToolbarSettingsVO.BalanceMode.BALANCE -> BalanceIconBinder.bind(binding.ivBalanceCheck, true)
            BalanceToolbarSettingsVO.BalanceMode.HAVE -> BalanceIconBinder.bind(binding.ivHaveCheck, true)
            BalanceToolbarSettingsVO.BalanceMode.HIDDEN -> BalanceIconBinder.bind(binding.ivHiddenCheck, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter starts after onCreateView has set the binding, so show calls it makes from
        // here can reach the views.
        presenter.onStart()

        binding.optionBalance.setOnClickListener { onBalanceClicked() }
        binding.optionHave.setOnClickListener { onHaveClicked() }
        binding.optionHidden.setOnClickListener { onHiddenClicked() }
        // A tap on the currency row goes to onApplyClicked, which reports done to the presenter.
        binding.viewCurrency.setOnClickListener { onApplyClicked() }
    }

    override fun showItems(items: List<*>, current: CurrencyVO) {
        // The parsed instruments are not passed on to the dialog
        val instruments = items.map { Instrument((it as CurrencyVO).id.toLong()) }
        // Opens a new picker on each call, passing the current currency's id. The picked item is
        // rebuilt as a CurrencyVO from its id, title, code and symbol before it is handed to the
        // presenter.
        InstrumentPickerBottomDialog(
                requireContext(),
                "",
                current.id
        ) { item ->
            val id = CurrencyVO(
                    item.id,
                    item.title,
                    item.code,
                    item.symbol
            )

            presenter.onItemSelected(id)
        }.show()
    }

    private fun onBalanceClicked() {
        // The check marks change at once, before the presenter is told of the new mode.
        BalanceIconBinder.bind(binding.ivBalanceCheck, true)
        BalanceIconBinder.bind(binding.ivHaveCheck, false)
        BalanceIconBinder.bind(binding.ivHiddenCheck, false)

        presenter.onBalanceModeSelected(BalanceToolbarSettingsVO.BalanceMode.BALANCE)
    }

    private fun onHaveClicked() {
        BalanceIconBinder.bind(binding.ivBalanceCheck, false)
        BalanceIconBinder.bind(binding.ivHaveCheck, true)
        BalanceIconBinder.bind(binding.ivHiddenCheck, false)

        presenter.onBalanceModeSelected(BalanceToolbarSettingsVO.BalanceMode.HAVE)
    }

    private fun onHiddenClicked() {
        BalanceIconBinder.bind(binding.ivBalanceCheck, false)
        BalanceIconBinder.bind(binding.ivHaveCheck, false)
        BalanceIconBinder.bind(binding.ivHiddenCheck, true)

        presenter.onBalanceModeSelected(BalanceToolbarSettingsVO.BalanceMode.HIDDEN)
    }

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private fun onApplyClicked() {
        presenter.onDoneClick()
    }

    private fun getCurrencyTitle(currency: CurrencyVO): String {
        // Looks up a string resource named currency_ plus the code, so code USD looks for
        // currency_USD. getIdentifier returns 0 when no such resource exists, and the currency's
        // own title is used instead.
        val resId = resources.getIdentifier("currency_" + currency.code, "string", requireContext().packageName)
        return if (resId != 0) {
            getString(resId)
        } else {
            currency.title
        }
    }
}
