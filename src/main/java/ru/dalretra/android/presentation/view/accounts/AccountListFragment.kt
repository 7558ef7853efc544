/*
 * A fragment that shows the user's accounts as grouped sections, a collapsible horizontal strip of
 * bank connections and a balance toolbar. Dependency injection, presenter creation, adapter wiring
 * and event-bus registration all happen in the constructor, before any view exists. The view-bound
 * state (binding, toolbar, layout manager, menu item) lives only from onCreateView to
 * onDestroyView. The presenter pushes data in through the AccountsView callbacks, which fill the
 * two adapters and the badges. Taps on adapters, the toolbar, the header and the delete dialog go
 * back to the presenter or start other activities.
 */
package ru.dalretra.android.presentation.view.accounts

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tableview.UpdateBatch
import app.binding2.AccountListBinding
import app.binding2.ConfirmRemoveConnectionDialogBinding
import app.changes.AccountsUpdatedEvent
import javax.inject.Inject
import javax.inject.Provider
import navigation.BalanceListener
import app.accounts.view.BalanceReport
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.fragments.AccountEditFragment
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.presentation.subcomponents.AccountListSubcomponent
import ru.dalretra.android.presentation.view.accountdetails.AccountActivity
import ru.dalretra.android.presentation.view.accountreport.AccountReportActivity
import ru.dalretra.android.presentation.view.accounts.accounts.AccountListAdapter
import ru.dalretra.android.presentation.view.accounts.connections.ConnectionsAdapter
import ru.dalretra.android.presentation.view.balance.BalanceActivity
import ru.dalretra.android.presentation.view.mainscreen.BalanceToolbar
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity
import ru.dalretra.android.presentation.view.utils.SpacingItemDecoration
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.mobile.domain.interactor.accounts.AccountSectionVO
import ru.dalretra.mobile.domain.interactor.accounts.AccountsFilter
import ru.dalretra.mobile.domain.interactor.accounts.BalanceVO
import ru.dalretra.mobile.domain.interactor.accounts.ConnectionsVO
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.presentation.presenter.accounts.AccountsPresenter
import ru.dalretra.mobile.presentation.presenter.accounts.AccountsView

/**
 * Callbacks that reach views through binding? or balanceToolbar? do nothing when no view exists.
 * Those that go through healthBinding expect the view to be created.
 */
class AccountListFragment : BaseZenFragment(), AccountsView {
    companion object

    /**
     * Filled by the inject call in init, which must run before presenterProvider.get() is called.
     */
    @Inject
    lateinit var presenterProvider: Provider<AccountsPresenter>

    /**
     * Created once per fragment instance, so the same presenter outlives view recreation.
     */
    val presenter: AccountsPresenter

    /**
     * Both adapters are created with the fragment and keep their listeners and data across view
     * recreation; setupRecyclers only reattaches them.
     */
    private val connectionsAdapter = ConnectionsAdapter()
    private val sectionsAdapter = AccountListAdapter()
    /**
     * Kept so showAccounts can scroll; nulled in onDestroyView together with the binding.
     */
    private var sectionsLayoutManager: LinearLayoutManager? = null
    private var binding: AccountListBinding? = null
    /**
     * Non-null accessor that throws outside the onCreateView–onDestroyView window.
     */
    private val healthBinding: AccountListBinding
        get() = binding!!

    /**
     * Set from the balance callbacks; until then openReport returns without doing anything.
     */
    private var reportSource: BalanceReport? = null
    private var balanceToolbar: BalanceToolbar? = null
    private var plusMenuItem: MenuItem? = null
    /**
     * Set only if the host context implements BalanceListener, and cleared in onDetach.
     */
    private var balanceView: BalanceListener? = null
    /**
     * This class only reads this flag, in setupToolbar.
     */
    private var isAddButtonVisible = true

    init {
        // The subcomponent receives this fragment and its lifecycleScope. Injection must precede
        // the next line, which reads presenterProvider.
        DalreTra.getAppComponent().createAccountEditor(AccountListSubcomponent(this, lifecycleScope)).inject(this)
        presenter = presenterProvider.get()
        // The presenter starts at construction time, before onCreateView, so view callbacks that
        // use nullable view references skip their UI work at that point.
        presenter.onStart()
        // Each connection-strip action forwards its item to a presenter method. Declining a prompt
        // goes to onItemClick, and the all-banks button goes to onSettingsClick.
        with(connectionsAdapter) {
            onAcceptPromptButtonClickedListener = { presenter.onConnectionSelected(it) }
            onAllBanksButtonClickedListener = { presenter.onSettingsClick() }
            onDeclinePromptButtonClickedListener = { presenter.onItemClick(it) }
            onEditConnectionButtonClickedListener = { presenter.onConnectionEdit(it) }
            onDeleteConnectionButtonClickedListener = { presenter.onConnectionDelete(it) }
            onOpenConnectionClickedListener = { presenter.onConnectionSync(it) }
        }

        sectionsAdapter.listener = object : AccountListAdapter.AccountListener {
            override fun onFilterChanged(group: AccountListItem.GroupType, filterType: AccountsFilter) {
                presenter.onFilterChanged(group, filterType)
            }

            override fun onAddAccount(type: AccountListItem.GroupType) {
                // Debts open the transaction editor with an EditEvent (direction any, flag false)
                // instead of the account editor. Both branches use request code 7500.
                if (type == AccountListItem.GroupType.DEBT) {
                    val event = EditTransactionFragment.EditEvent()
                    event.direction = MoneyObject.Direction.any
                    event.flag = false

                    activity?.let {
                        // Started from the activity, so the result goes to the activity's
                        // onActivityResult, not this fragment's.
                        it.startActivityForResult(EditActivity.createIntentForEvent(activity, event), 7500)
                    }
                } else {
                    val args = AccountEditFragment.AccountFragmentArgs().apply {
                        // Maps the group to an account-type string, so DEPOSIT becomes "deposit".
                        // Any other group leaves typeOverride null.
                        typeOverride = when (type) {
                            AccountListItem.GroupType.ACCOUNT -> "ccard"
                            AccountListItem.GroupType.DEPOSIT -> "deposit"
                            AccountListItem.GroupType.LOAN -> "loan"
                            else -> null
                        }
                    }

                    activity?.let {
                        it.startActivityForResult(EditActivity.createIntentForEvent(activity, args), 7500)
                    }
                }
            }

            // A toggle is sent to onGroupCollapse and a plain tap to onGroupExpand.
            override fun onGroupToggle(group: AccountListItem.GroupType) {
                presenter.onGroupCollapse(group)
            }

            override fun onGroupTap(group: AccountListItem.GroupType) {
                presenter.onGroupExpand(group)
            }

            override fun onAccountClick(id: String) {
                activity?.let {
                    it.startActivity(AccountActivity.createIntent(it, id))
                }
            }

            override fun onPayeeSelected(accountId: String, payee: TransactionPayee, currencyId: String) {
                activity?.let {
                    it.startActivity(AccountActivity.createIntentWithPayee(it, accountId, payee, currencyId))
                }
            }
        }

        // The fragment contributes no options menu; the toolbar inflates its own menu in
        // setupToolbar.
        setHasOptionsMenu(false)
        restoreTitleOnResume = false
        // Registered in the constructor and unregistered in onDestroy, so onEvent can arrive while
        // no view exists.
        DalreTra.getEventBus().register(this)
    }

    private fun setupRecyclers(view: View) {
        // The connections strip scrolls horizontally, with 8dp converted to pixels as leading
        // spacing.
        val layoutManagerConnections = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        healthBinding.connectionsList.layoutManager = layoutManagerConnections
        healthBinding.connectionsList.addItemDecoration(SpacingItemDecoration().apply {
            setStartSpacing(ZenUtils.dpToPx(8f))
        })
        healthBinding.connectionsList.adapter = connectionsAdapter

        // A vertical list whose manager is kept in a field for the scroll in showAccounts.
        sectionsLayoutManager = LinearLayoutManager(view.context)
        healthBinding.accountsList.layoutManager = sectionsLayoutManager
        healthBinding.accountsList.adapter = sectionsAdapter
    }

    private fun setupToolbar() {
        // Stored so the balance callbacks and onEvent can update it; tapping anywhere on the
        // toolbar opens BalanceActivity.
        balanceToolbar = healthBinding.toolbar
        healthBinding.toolbar.apply {
            setOnClickListener {
                startActivity(BalanceActivity.newIntent(requireActivity()))
            }
            inflateMenu(R.menu.accounts_list)
            // menu may be null, in which case plusMenuItem stays null and the visibility line does
            // nothing.
            plusMenuItem = menu?.findItem(R.id.plus_item)
            plusMenuItem?.isVisible = isAddButtonVisible
            setOnMenuItemClickListener { onToolbarMenuItemClick(it) }
        }
    }

    private fun onToolbarMenuItemClick(item: MenuItem?): Boolean = handleMenuItem(item)

    /**
     * Returns true for the two known items and false for anything else, including a null item, so
     * the toolbar treats those as unhandled.
     */
    private fun handleMenuItem(item: MenuItem?): Boolean {
        when {
            item?.itemId == R.id.plus_item -> {
                hostActivity.startActivity(PluginConnectionActivity.createListIntent(requireContext()))
                return true
            }

            item?.itemId == R.id.report_item -> {
                openReport()
                return true
            }

            else -> return false
        }
    }

    /**
     * Sync-all only has an effect when the host is MainActivity; any other host ignores the tap.
     */
    private fun onMenuButtonClick(view: View) {
        when (val activity = activity) {
            is MainActivity -> {
                activity.runSync(null)
            }
        }
    }

    /**
     * Reads the current visibility of the strip. When it is shown the tap calls onSearchClick,
     * otherwise onBackClick; the new state arrives later through showAccountsFilter.
     */
    private fun onExpandClick(view: View) {
        if (healthBinding.connectionsList.isVisible) {
            presenter.onSearchClick()
        } else {
            presenter.onBackClick()
        }
    }

    /**
     * Expanding makes the list visible before the expand animation and rotates the arrow to -180°.
     * Collapsing rotates it back to 0°; animations take 100ms.
     */
    private fun updateConnectionsVisibility(visible: Boolean, hasActiveConnections: Boolean, animated: Boolean) {
        if (visible) {
            // The list must be visible before ViewAnimations.expand runs on it.
            healthBinding.connectionsList.isVisible = true
            // The sync-all button appears only when there are active connections.
            setDividerVisible(hasActiveConnections)
            healthBinding.warningsBadge.isVisible = false
            healthBinding.connectionsDivider.isVisible = false

            if (animated) {
                ViewAnimations.expand(healthBinding.connectionsList)
                healthBinding.expandConnectionsIcon.animate()
                    .rotation(-180f)
                    .setDuration(100)
                    .start()
            } else {
                healthBinding.expandConnectionsIcon.rotation = -180f
            }
        } else {
            // When animated, the list's visibility is left to ViewAnimations.collapse; the
            // non-animated path hides it at once.
            if (animated) {
                ViewAnimations.collapse(healthBinding.connectionsList)
                healthBinding.expandConnectionsIcon.animate()
                    .rotation(0f)
                    .setDuration(100)
                    .start()
            } else {
                healthBinding.connectionsList.isVisible = false
                healthBinding.expandConnectionsIcon.rotation = 0f
            }

            setDividerVisible(false)
            // The badge follows the text set by showAccountsFilter/showAccountActions. A count of
            // 3 gives "3" and shows the badge; 0 gives "" and hides it.
            healthBinding.warningsBadge.isVisible = healthBinding.warningsCount.text.isNotEmpty()
            healthBinding.connectionsDivider.isVisible = true
        }
        // Applied in both states, by the same empty-text rule.
        healthBinding.promptsBadge.isVisible = healthBinding.promptsBadge.text.isNotEmpty()
    }

    private fun setDividerVisible(visible: Boolean) {
        // Uses binding? so it is a no-op when no view exists.
        binding?.syncAllButton?.isVisible = visible
    }

    /**
     * Cancelling the dialog (back or outside tap) behaves like the cancel button:
     * presenter.onAddClick, then dismiss.
     */
    private fun onDialogCanceled(di: DialogInterface) {
        presenter.onAddClick()
        di.dismiss()
    }

    /**
     * The delete button calls presenter.onRefresh before closing the dialog.
     */
    private fun onConfirmDeleteClick(dialog: AlertDialog, view: View) {
        presenter.onRefresh()
        dialog.dismiss()
    }

    private fun onCancelDeleteClick(dialog: AlertDialog, view: View) {
        presenter.onAddClick()
        dialog.dismiss()
    }

    /**
     * The host is checked on every attach, so a host without BalanceListener leaves balanceView
     * null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BalanceListener) {
            balanceView = context
        }
    }

    override fun onDetach() {
        balanceView = null
        super.onDetach()
    }

    /**
     * From here until onDestroyView, healthBinding is usable.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        binding = AccountListBinding.inflate(inflater, group, false)
        return healthBinding.root
    }

    /**
     * Clears every view-bound reference so later presenter or event-bus callbacks skip UI work.
     * The adapters and presenter are kept.
     */
    override fun onDestroyView() {
        binding = null
        balanceToolbar = null
        plusMenuItem = null
        sectionsLayoutManager = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        DalreTra.getEventBus().unregister(this)
        super.onDestroy()
    }

    private fun openReport() {
        // Returns early when detached or when no balance callback has supplied a report yet.
        if (activity == null || reportSource == null) return
        startActivity(AccountReportActivity.createIntent(requireActivity(), reportSource!!))
    }

    /**
     * Becoming visible scrolls to the top with animation; becoming hidden jumps there instantly.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            healthBinding.scrollView.smoothScrollTo(0, 0)
        } else {
            healthBinding.scrollView.scrollTo(0, 0)
        }
    }

    // AccountsView
    override fun showError(pluginId: String) {
        // Opens the connection screen for a plugin id with no connection id. The call is skipped
        // when the fragment has no context.
        context?.let {
            startActivity(PluginConnectionActivity.createConnectionIntent(it, pluginId, null))
        }
    }

    /**
     * Every element must be an AccountSectionVO; the cast is unchecked, so a wrong element type
     * fails only when the adapter reads it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun showGroupedAccounts(sections: List<*>, batch: UpdateBatch) {
        sectionsAdapter.setAccountsBatch(sections as List<AccountSectionVO>, batch)
    }

    override fun showConnectionItem(connection: ConnectionListItem.ConnectionItem) {
        context?.let {
            // Same screen as showError, but addressed by connection id with a null plugin id.
            startActivity(PluginConnectionActivity.createConnectionIntent(it, null, connection.id))
        }
    }

    /**
     * Pushes balance, have and available to both the toolbar and the host listener. It also stores
     * the report used by the report menu item.
     */
    override fun showConnectionDetails(balance: BalanceVO) {
        balanceToolbar?.setBalances(balance.balance, balance.have, balance.available)
        balanceView?.onBalanceChanged(balance.balance, balance.have, balance.available)
        reportSource = balance.balanceReport
    }

    override fun showAccountsFilter(connections: ConnectionsVO, batch: UpdateBatch) {
        connectionsAdapter.setConnectionsInBatch(connections.connections, batch)
        binding?.let {
            it.promptsBadge.text = if (connections.promptsCount > 0) {
                connections.promptsCount.toString()
            } else {
                ""
            }
            it.warningsCount.text = if (connections.warningsCount > 0) {
                connections.warningsCount.toString()
            } else {
                ""
            }
            // Animates only when the requested state differs from what is on screen. For example,
            // isExpanded true while the list is hidden animates; an unchanged state is re-applied
            // instantly.
            val animated = (connections.isExpanded != it.connectionsList.isVisible)
            updateConnectionsVisibility(connections.isExpanded, connections.hasActiveConnections, animated)
        }
    }

    override fun showAccountActions(connections: ConnectionsVO) {
        // Replaces the list without a batch and never animates the strip.
        connectionsAdapter.setConnections(connections.connections)
        binding?.let {
            it.promptsBadge.text = if (connections.promptsCount > 0) {
                connections.promptsCount.toString()
            } else {
                ""
            }
            it.warningsCount.text = if (connections.warningsCount > 0) {
                connections.warningsCount.toString()
            } else {
                ""
            }
            updateConnectionsVisibility(connections.isExpanded, connections.hasActiveConnections, false)
        }
    }

    /**
     * Performs the same three updates as showConnectionDetails.
     */
    override fun showConnectionDialog(balance: BalanceVO) {
        balanceToolbar?.setBalances(balance.balance, balance.have, balance.available)
        balanceView?.onBalanceChanged(balance.balance, balance.have, balance.available)
        reportSource = balance.balanceReport
    }

    @Suppress("UNCHECKED_CAST")
    override fun showAccounts(sections: List<*>) {
        sectionsAdapter.setAccounts(sections as List<AccountSectionVO>)
        // After replacing the data, scrolls so the last item (itemCount - 1) sits at the top edge.
        sectionsLayoutManager?.scrollToPositionWithOffset(sectionsAdapter.itemCount - 1, 0)
    }

    /**
     * Opens the plugin connection list screen.
     */
    override fun showEmptyState() {
        context?.let {
            startActivity(PluginConnectionActivity.createListIntent(it))
        }
    }

    override fun showMessage(companyTitle: String) {
        context?.let {
            val dialogBinding = ConfirmRemoveConnectionDialogBinding.inflate(LayoutInflater.from(it))
            // The title is a formatted string with the company title inserted.
            dialogBinding.tvTitle.text = getString(R.string.accountList_deletePluginConfirmationTitle, companyTitle)

            // The dialog is created before the buttons get listeners because each listener needs
            // the dialog to dismiss it.
            val dialog = AlertDialog.Builder(requireContext(), R.style.BlueTheme_Dialog_Rounded)
                .setView(dialogBinding.root)
                .setOnCancelListener(this::onDialogCanceled)
                .create()

            dialogBinding.btnDelete.setOnClickListener { view: View -> onConfirmDeleteClick(dialog, view) }
            dialogBinding.btnCancel.setOnClickListener { view: View -> onCancelDeleteClick(dialog, view) }

            dialog.show()
        }
    }

    /**
     * Re-applies the toolbar's current mode without animation, or BALANCE if there is no toolbar.
     * With no view, balanceToolbar is null and nothing changes.
     */
    fun onEvent(event: AccountsUpdatedEvent) {
        val mode = balanceToolbar?.mode ?: BalanceToolbar.ToolbarMode.BALANCE
        balanceToolbar?.setMode(mode, false)
    }

    /**
     * Runs after onCreateView has set the binding. It wires the sync button, the recyclers, the
     * header tap and the toolbar, all through healthBinding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        healthBinding.syncAllButton.setOnClickListener(this::onMenuButtonClick)
        setupRecyclers(view)
        healthBinding.connectionsHeader.setOnClickListener(this::onExpandClick)
        setupToolbar()
    }
}
