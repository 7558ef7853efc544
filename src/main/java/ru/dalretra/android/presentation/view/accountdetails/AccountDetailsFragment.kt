/*
 * Shows one account's header (title, icon, balance, subheader, grace-period line), its options
 * menu and a floating action menu for new transactions, and hosts a child fragment that lists the
 * account's transactions. Arguments written by newInstance are read in onViewCreated into an
 * AccountId. That id is passed to the presenter and turned into a TransactionFilter for the child
 * list. The presenter answers through showAccountDetails or showAccountState, and the last details
 * are kept so onStart and onCreateOptionsMenu can reapply them when the view or menu appears
 * later. The binding exists only between onCreateView and onDestroyView.
 */
package ru.dalretra.android.presentation.view.accountdetails

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import activity.host.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import app.binding2.AccountDetailsBinding
import inject.PresenterProvider
import zalmeria.AccountShareDialog
import kotlinx.serialization.json.Json
import amount.Amount
import amount.AmountOnDate as DatedMoneyAmount
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.presentation.subcomponents.AccountDetailsModule
import ru.dalretra.android.presentation.view.accountbalance.AccountBalanceActivity
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.Lifecycle2
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.TransactionFilter
import ru.dalretra.mobile.domain.interactor.accountdetails.AccountDetailsVO
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.platform.normalize
import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter2
import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsView
import app.ui.graphics.BankIcons
import app.ui.graphics.formatSpannedAmount

class AccountDetailsFragment : BaseZenFragment(), AccountDetailsView {
    /**
     * Filled by the inject call in onCreate; onCreate then takes presenter from it, so neither is
     * usable before onCreate has run.
     */
    lateinit var presenterProvider: PresenterProvider<AccountDetailsPresenter2>

    lateinit var presenter: AccountDetailsPresenter2

    /**
     * Set from the arguments in onViewCreated; it stays null when no ACCOUNT_ID argument exists,
     * and then neither the presenter nor the transaction list is started.
     */
    private var accountId: AccountId? = null
    /**
     * The last details pushed by the presenter, stored even while the view is absent so onStart
     * and onCreateOptionsMenu can replay them.
     */
    private var accountDetails: AccountDetailsVO? = null

    private var binding: AccountDetailsBinding? = null

    /**
     * Throws NullPointerException outside the onCreateView to onDestroyView window; callbacks that
     * may fire later (onAppBarOffset, setFabExpanded) read the field instead and return early.
     */
    private fun getBinding(): AccountDetailsBinding {
        return binding!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must finish before presenterProvider is read below; the module receives this
        // fragment as the view and the fragment's lifecycleScope.
        DalreTra.getAppComponent()
            .createExportScreen(AccountDetailsModule(this, lifecycleScope))
            .inject(this)
        presenter = presenterProvider.get()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.account_menu, menu)
        // The menu may be built before the first details arrive; then updateMenuItems does
        // nothing, and showAccountDetails updates the menu once data comes.
        updateMenuItems(menu, accountDetails)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AccountDetailsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        // Cleared before super so any later callback finds no binding and returns early.
        binding = null
        super.onDestroyView()
    }

    /**
     * Back is consumed in this order: an expanded action menu collapses first, then the child list
     * may handle it, and only then the base class decides.
     */
    override fun isBackHandled(): Boolean {
        if (getBinding().plusMenu.isExpanded) {
            setFabExpanded(false, true)
            return true
        }

        // The child is found by its container id; if it is not a BaseZenFragment or returns false,
        // the base class result is used.
        return (childFragmentManager.findFragmentById(R.id.listContainer) as? BaseZenFragment)
            ?.isBackHandled() == true
                || super.isBackHandled()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.settings_item -> {
                // With no id yet, the tap goes only to the base class.
                val accountId = accountId ?: return super.onOptionsItemSelected(item)
                // A payee-based id opens its debt account for editing; any other AccountId subtype
                // throws IllegalStateException.
                val id = when (accountId) {
                    is AccountId.PayeeId -> accountId.debtAccountId
                    is AccountId.IdAccountId -> accountId.id
                    else -> error("unsupported account id $accountId")
                }
                activity?.startActivity(
                    EditActivity.createIntentForTable(
                        activity,
                        SessionCache.getAccountById(id),
                        ru.dalretra.android.tableobjects.Account::class.java
                    )
                )
            }
            R.id.remove_item -> {
                // Debt accounts cannot be removed here; updateMenuItems hides remove_item for them
                // by the same rule.
                if (accountDetails != null && accountDetails!!.type != Account.Type.DEBT) {
                    confirmDelete(accountDetails!!.id)
                }
            }
            R.id.archive_item -> {
                presenter.onHideClick()
            }
            R.id.activate_item -> {
                presenter.onDeleteClick()
            }
            R.id.include_in_balance_item -> {
                presenter.onShareClick()
            }
            R.id.exclude_from_balance_item -> {
                presenter.onBackPressed()
            }
            R.id.add_repayment_item -> {
                if (accountDetails != null) {
                    val event = EditTransactionFragment.EditEvent()
                    // A positive balance sign yields debt, and zero or negative yields lend. The
                    // amount is the absolute balance, so a balance of -500 prefills 500.
                    event.direction = if (accountDetails!!.balance.sign > 0) {
                        MoneyObject.Direction.debt
                    } else {
                        MoneyObject.Direction.lend
                    }
                    event.accountId = accountDetails!!.id
                    event.amount = accountDetails!!.balance.sum.value.abs()
                    event.payee = accountDetails!!.payee
                    event.flag = false
                    // Uses the same request code as openEditTransaction.
                    activity?.startActivityForResult(
                        EditActivity.createIntentForEvent(activity, event),
                        7500
                    )
                }
            }
            android.R.id.home -> {
                activity?.onBackPressed()
            }
            R.id.share_item -> {
                shareAccount()
            }
        }

        // Every branch falls through to here, so the base class always receives the item and its
        // result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // Replays details that arrived while the view was absent, because showAccountDetails only
        // stores them in that case.
        if (accountDetails != null) {
            showAccountDetails(accountDetails!!)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        addAppBarListener(view)

        val accountIdString = arguments?.getString(ACCOUNT_ID)
        val payeeString = arguments?.getString(PAYEE)
        val payee = payeeString?.let { Json.decodeFromString(TransactionPayee.serializer(), it) }
        val currencyId = arguments?.getString(CURRENCY_ID)

        if (accountIdString != null) {
            // With no payee, the string is a plain account id. With a payee and a currency, it
            // becomes the debt account id of a PayeeId. A payee without a currency keeps the
            // current value, which is null on first creation.
            accountId = when {
                payee == null -> {
                    AccountId.IdAccountId(accountIdString)
                }
                currencyId != null -> {
                    AccountId.PayeeId(payee, currencyId, accountIdString)
                }
                else -> {
                    accountId
                }
            }
        }

        // This runs on every view creation, so a recreated view tells the presenter again and gets
        // a fresh list fragment.
        if (accountId != null) {
            presenter.onAccountClick(accountId!!)
            showTransactions(accountId!!)
        }

        // The cast throws if the host is not an AppCompatActivity; the toolbar from the binding
        // becomes the action bar so the menu and up arrow appear on it.
        val activity: AppCompatActivity = this.activity as AppCompatActivity
        activity.setSupportActionBar(getBinding().toolbar)

        val actionBar = activity.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun showAccountDetails(data: AccountDetailsVO) {
        // Stored before the check below so the data survives the early return and can be replayed
        // in onStart.
        accountDetails = data

        if (context == null || view == null) {
            return
        }

        val view = requireView()
        getBinding().accountNameText.text = data.title
        getBinding().accountNameToolbarText.text = data.title

        val icon = loadAccountIcon(data.type, data.companyId)
        getBinding().icon.setImageDrawable(icon)
        getBinding().iconToolbar.setImageDrawable(icon)

        // Debt balances have their sign flipped here, and that flipped value feeds both the large
        // title and the toolbar text.
        val amount = data.balance.toDisplayAmount(data.type)
        getBinding().balanceText.text = amount.buildTitle()
        getBinding().balanceToolbarText.text = amount.formatWithPlatformCurrency()

        // The subheader gets the unflipped balance, because buildSubheader picks the debt or loan
        // wording from its sign.
        getBinding().balanceLabelText.text = buildSubheader(data.type, data.balance, data.available)

        // All three header views open the same balance screen; openAccountBalance does nothing for
        // debt accounts.
        val openAction = {
            openAccountBalance(data)
        }
        getBinding().balanceLabelText.setOnClickListener { openAction() }
        getBinding().balanceText.setOnClickListener { openAction() }
        getBinding().accountNameText.setOnClickListener { openAction() }

        // optionsMenu is supplied by the base class; while it is null, updateMenuItems does
        // nothing.
        updateMenuItems(optionsMenu, accountDetails)

        // A deleted account hides the transaction list and the action menu and skips binding the
        // buttons; any other state shows both and rebinds them on each update.
        if (data.state == AccountDetailsVO.State.DELETED) {
            getBinding().listContainer.visibility = View.GONE
            getBinding().plusMenu.visibility = View.GONE
        } else {
            getBinding().listContainer.visibility = View.VISIBLE
            getBinding().plusMenu.visibility = View.VISIBLE

            bindActionButtons(view, data)
        }
        // The grace-period line is shown only when the presenter supplies its parameters and is
        // hidden otherwise, so a later update without them clears it.
        val gracePeriodParams = data.gracePeriodParams
        if (gracePeriodParams == null) {
            getBinding().gracePeriodParamsLabel.visibility = View.GONE
        } else {
            getBinding().gracePeriodParamsLabel.visibility = View.VISIBLE
            getBinding().gracePeriodParamsLabel.text = gracePeriodParams.buildGracePeriodText()
        }
    }

    private fun DatedMoneyAmount<*>.buildGracePeriodText(): String {
        // The till date and the total payment are joined with a middle dot into one line.
        val formattedDate = DateHelper.format("dd.MM.yyyy", date.date)
        val tillText = getString(R.string.accountDetails_gracePeriodTill, formattedDate)
        val sum = amount.format(null, locale = ZenUtils.getPlatformLocale())
        val paymentText = getString(R.string.accountDetails_gracePeriodTotalPayment, sum)
        return "$tillText · $paymentText"
    }

    /**
     * Only the spans passed as mainPartSpans get the large header text appearance; the rest of the
     * formatting is left to formatSpannedAmount.
     */
    private fun Amount<*>.buildTitle(): SpannableString {
        return formatSpannedAmount(
            mainPartSpans = listOf(
                TextAppearanceSpan(
                    context,
                    R.style.BlueTheme_Text_ScreenHeaderLarge
                )
            )
        )
    }

    private fun Amount<*>.formatWithPlatformCurrency(): String {
        return format(
            locale = ZenUtils.getPlatformLocale()
        )
    }

    /**
     * For a debt, a positive balance gives the debt wording and zero or negative gives the loan
     * wording. Otherwise the plain balance label is used, followed by " · " and the available
     * amount when one is known.
     */
    private fun buildSubheader(type: Account.Type, balance: Amount<*>, available: Amount<*>?): CharSequence {
        val builder = StringBuilder()

        if (type == Account.Type.DEBT) {
            if (balance.sign > 0) {
                builder.append(getString(R.string.accountList_debtSubheader_debt))
            } else {
                builder.append(getString(R.string.accountList_debtSubheader_loan))
            }
        } else {
            builder.append(getString(R.string.accountList_balance))

            if (available != null) {
                val availableText = available.formatWithPlatformCurrency()
                val availableLabel = getString(R.string.accountList_account_availableLabel, availableText)
                builder.append(" · ")
                builder.append(availableLabel)
            }
        }

        // The StringBuilder itself is returned as the CharSequence.
        return builder
    }

    // Debts are shown with the opposite sign
    private fun Amount<*>.toDisplayAmount(type: Account.Type): Amount<*> {
        // For example, a debt balance of 300 is displayed as -300, while other types pass through
        // unchanged.
        if (type == Account.Type.DEBT) {
            return Amount(sum.negate(), instrument)
        } else {
            return this
        }
    }

    private fun updateMenuItems(menu: Menu?, accountDetails: AccountDetailsVO?) {
        // Holds the two archived states; the archive and activate items split on membership in it.
        var hidenItems: Set<AccountDetailsVO.State>
        if (menu != null && accountDetails != null) {
            // Every rule below requires a state other than DELETED; for a deleted account only the
            // hidden list and menu remain.
            val isNotDeleted = accountDetails?.state != AccountDetailsVO.State.DELETED
            val moreThanOneAccountLeft = accountDetails?.type != Account.Type.DEBT
            val deleteItem = menu.findItem(R.id.settings_item)
            // Despite the variable name, this is the settings item, shown for every state except
            // DELETED.
            deleteItem?.isVisible = isNotDeleted

            val removeItem = menu.findItem(R.id.remove_item)
            removeItem?.isVisible = isNotDeleted && moreThanOneAccountLeft

            // The remove title is rebuilt and colored brand red across its full length on every
            // update.
            var title = SpannableString(getString(R.string.accountDetails_actions_deleteAccount))
            title.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.brand_red)), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            removeItem.title = title
            val archiveItem = menu.findItem(R.id.archive_item)
            val activateItem = menu.findItem(R.id.activate_item)
            // For a non-deleted account that is not a debt, exactly one of archive and activate is
            // visible, chosen by whether the state is archived.
            hidenItems = setOf(AccountDetailsVO.State.ARCHIVED, AccountDetailsVO.State.ARCHIVED_IN_BALANCE)
            archiveItem?.isVisible = isNotDeleted && moreThanOneAccountLeft && !hidenItems.contains(accountDetails?.state)
            activateItem?.isVisible = isNotDeleted && moreThanOneAccountLeft && hidenItems.contains(accountDetails?.state)
            val includeInBalanceItem = menu.findItem(R.id.include_in_balance_item)
            // Include shows for OFF_BALANCE and ARCHIVED, while exclude shows for BALANCE and
            // ARCHIVED_IN_BALANCE, so at most one of the two is visible.
            includeInBalanceItem?.isVisible = isNotDeleted && setOf(AccountDetailsVO.State.OFF_BALANCE, AccountDetailsVO.State.ARCHIVED).contains(accountDetails?.state)
            val excludeFromBalanceItem = menu.findItem(R.id.exclude_from_balance_item)
            excludeFromBalanceItem?.isVisible = isNotDeleted && setOf(AccountDetailsVO.State.BALANCE, AccountDetailsVO.State.ARCHIVED_IN_BALANCE).contains(accountDetails?.state)
            val addRepayment = menu.findItem(R.id.add_repayment_item)
            // Add repayment is the complement of remove: it shows only for non-deleted debt
            // accounts.
            addRepayment?.isVisible = isNotDeleted && !moreThanOneAccountLeft
        }
    }

    private fun bindActionButtons(view: View?, accountDetails: AccountDetailsVO) {
        getBinding().plusMenu.mainButton.setTitle(getString(R.string.outcome))
        // The preference defaults to false, which gives the tap-to-expand behaviour.
        val useLongClickForActions = DalreTra.getPreferences().getBoolean("FAB_MODE_LONG_CLICK", false)
        // There are three modes. A debt's main button opens the editor at once with direction any.
        // In long-click mode, a tap opens an outcome and a long press expands the menu. Otherwise
        // the shared listener expands on the first tap.
        if (accountDetails.type == Account.Type.DEBT) {
            getBinding().plusMenu.mainButton.setOnClickListener { openEditTransaction(accountDetails, MoneyObject.Direction.any) }
        } else if (useLongClickForActions) {
            getBinding().plusMenu.mainButton.setOnClickListener { openEditTransaction(accountDetails, MoneyObject.Direction.outcome) }
            getBinding().plusMenu.mainButton.setOnLongClickListener {
                // Transfer is enabled only with more than two cached accounts; with exactly two it
                // stays disabled.
                getBinding().actionTransfer.isEnabled = SessionCache.getAccounts().size > 2
                setFabExpanded(true, false)
                true
            }
        } else {
            getBinding().plusMenu.mainButton.setOnClickListener(createClickListener(accountDetails))
        }
        // Every touch on the overlay is consumed so nothing behind it reacts, and the menu
        // collapses when the finger lifts.
        getBinding().viewBlur.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                setFabExpanded(false, true)
            }
            true
        }
        getBinding().actionIncome.setOnClickListener(createClickListener(accountDetails))
        getBinding().actionDebt.setOnClickListener(createClickListener(accountDetails))
        getBinding().actionTransfer.setOnClickListener(createClickListener(accountDetails))
    }

    private fun createClickListener(accountDetails: AccountDetailsVO): View.OnClickListener {
        // One listener serves several buttons and tells them apart by view identity, the main one by
        // its id (the menu holds it behind mainButton). On the main button the first tap expands the
        // menu and a tap while expanded opens an outcome.
        return View.OnClickListener { view ->
            if (view.id == net.i2p.android.ext.floatingactionbutton.R.id.fab_expand_menu_button) {
                // Same transfer rule as the long-press path, checked again on each tap.
                if (getBinding().actionTransfer != null) {
                    getBinding().actionTransfer.isEnabled = SessionCache.getAccounts().size > 2
                }
                if (getBinding().plusMenu.isExpanded) {
                    openEditTransaction(accountDetails, MoneyObject.Direction.outcome)
                } else {
                    setFabExpanded(true, false)
                }
            } else if (view == getBinding().actionIncome) {
                openEditTransaction(accountDetails, MoneyObject.Direction.income)
            } else if (view == getBinding().actionDebt) {
                openEditTransaction(accountDetails, MoneyObject.Direction.any)
            } else if (view == getBinding().actionTransfer) {
                openEditTransaction(accountDetails, MoneyObject.Direction.transfer)
            }
        }
    }

    private fun addAppBarListener(view: View?) {
        // Keeps no reference to the listener; onAppBarOffset reads the binding each time and
        // returns early if the view has been destroyed.
        val listener = AppBarLayout.OnOffsetChangedListener { layout, offset ->
            onAppBarOffset(layout, offset)
        }
        getBinding().appBar.addOnOffsetChangedListener(listener)
    }

    // Fades the toolbar content in once the header has scrolled past 2.5 toolbar heights
    private fun onAppBarOffset(layout: AppBarLayout, offset: Int) {
        // The app bar may still report offsets after onDestroyView, so a missing binding ends the
        // update.
        val binding = this.binding ?: return
        val expandHeight = binding.toolbarCollapsing.height.toDouble()
        val toolbarHeight = binding.toolbar.height.toDouble()
        val normalizedLine = toolbarHeight * 2.5
        val delta = normalizedLine - toolbarHeight
        // Example with a collapsing height of 300 and a toolbar of 56: the line is 140 and delta
        // is 84. An offset of 0 gives 160, so alpha is 0. An offset of -200 gives -40, so alpha is
        // about 0.48. An offset of -244 gives -84, so alpha is 1.
        val linePassedOffset = offset + expandHeight - normalizedLine

        val alpha = if (linePassedOffset < 0) {
            -linePassedOffset.toFloat() / delta.toFloat()
        } else {
            0f
        }
        binding.toolbarContent.alpha = alpha
    }

    private fun showTransactions(accountId: AccountId) {
        val binding = this.binding
        // The binding may be null here, so the visibility change is skipped quietly.
        binding?.listContainer?.visibility = View.VISIBLE

        // The filter selects the debt source with tags, and the id type decides which accounts and
        // payees it adds.
        val transactionFilter = TransactionFilter()
        transactionFilter.source = TransactionFilter.TYPE_DEBT
        transactionFilter.hasTags = true

        when (accountId) {
            is AccountId.PayeeId -> {
                // A payee id filters by both the normalized payee title and the debt account; any
                // other AccountId subtype throws IllegalStateException below.
                transactionFilter.payees.add(accountId.payee.title.normalize())
                transactionFilter.accountIds.add(accountId.debtAccountId)
            }
            is AccountId.IdAccountId -> {
                transactionFilter.accountIds.add(accountId.id)
            }
            else -> {
                error("unsupported account id $accountId")
            }
        }

        // replace drops any list fragment already in the container, so repeated calls leave a
        // single list.
        val transactionsFragment = AccountDetailsFragment2.newInstance(transactionFilter)
        childFragmentManager
            .beginTransaction()
            .replace(R.id.listContainer, transactionsFragment)
            .commit()
    }

    private fun shareAccount() {
        // Sharing needs both an attached context and a parsed id; otherwise the tap does nothing.
        if (context != null && accountId != null) {
            AccountShareDialog(requireContext(), accountId!!).show()
        }
    }

    /**
     * Cash and debt get fixed vector icons tinted by the context theme; other types are looked up
     * by the second argument, which showAccountDetails fills with companyId.
     */
    private fun loadAccountIcon(type: Account.Type, s: String?): Drawable? {
        val theme = context?.theme
        return when (type) {
            Account.Type.CASH -> VectorDrawableCompat.create(resources, R.drawable.ic_wallet, theme)
            Account.Type.DEBT -> VectorDrawableCompat.create(resources, R.drawable.ic_person, theme)
            else -> BankIcons.getBankIcon(context, s)
        }
    }

    private fun confirmDelete(id: String?) {
        // The work runs in the callback's stop(): the presenter is told first, then the host
        // activity is finished; start() does nothing.
        ZenUtils.showConfirmDialog(0, R.string.account_delete, object : Lifecycle2 {
            override fun start() {}
            override fun stop() {
                presenter.onEditClick()
                activity?.finish()
            }
        })
    }

    private fun openAccountBalance(accountDetails: AccountDetailsVO) {
        // Debt accounts have no balance screen, so header taps on them are ignored.
        if (accountDetails.type != Account.Type.DEBT) {
            activity?.startActivity(AccountBalanceActivity.Companion.createIntent(requireActivity(), accountDetails.id))
        }
    }

    /**
     * Shared by every action button. The editor starts with request code 7500, like the repayment
     * item, and afterwards the menu collapses with animation.
     */
    private fun openEditTransaction(accountDetails: AccountDetailsVO, direction: MoneyObject.Direction) {
        val editEvent = EditTransactionFragment.EditEvent()
        editEvent.flag = false
        editEvent.accountId = accountDetails.id
        editEvent.payee = accountDetails.payee
        editEvent.direction = direction

        activity?.startActivityForResult(
            EditActivity.createIntentForEvent(activity, editEvent),
            7500
        )

        setFabExpanded(false, true)
    }

    /**
     * Overlay and icon always follow the requested state. The menu itself is touched only when its
     * current state differs: it is toggled, at once with animate false, otherwise with its animation.
     */
    private fun setFabExpanded(expanded: Boolean, animate: Boolean) {
        // Can be reached from click callbacks, so a destroyed view is ignored.
        val binding = this.binding ?: return
        if (expanded) {
            binding.viewBlur.visibility = View.VISIBLE
            binding.plusMenu.mainButton.setIcon(R.drawable.minus_math)
            binding.plusMenu.mainButton.setVisibility(View.VISIBLE)
        } else {
            binding.viewBlur.visibility = View.GONE
            binding.plusMenu.mainButton.setIcon(R.drawable.plus_math)
        }
        // Comparing with the menu's own state keeps the toggle from flipping a menu that is
        // already in the requested state.
        if (expanded != binding.plusMenu.isExpanded) {
            if (!animate) {
                binding.plusMenu.toggleWithoutAnimation()
            } else {
                binding.plusMenu.toggle()
            }
        }
    }

    /**
     * Always redraws the details; the saved snackbar appears only when saved is true and the host
     * is a BaseActivity.
     */
    override fun showAccountState(account: AccountDetailsVO, saved: Boolean) {
        showAccountDetails(account)

        if (saved) {
            (activity as? BaseActivity)?.showSnackbar(
                -1,
                getString(R.string.account_saved),
                null,
                null
            )
        }
    }

    companion object Factory {
        /**
         * Argument keys shared by newInstance, which writes them, and onViewCreated, which reads
         * them back.
         */
        private const val ACCOUNT_ID = "accountId"
        private const val PAYEE = "payee"
        private const val CURRENCY_ID = "currencyId"

        fun newInstance(
            accountId: String,
            payee: TransactionPayee?,
            currencyId: String?
        ): AccountDetailsFragment {
            val fragment = AccountDetailsFragment()
            val bundle = Bundle()
            bundle.putString(ACCOUNT_ID, accountId)
            if (payee != null) {
                // The payee is stored as JSON with the same serializer onViewCreated decodes it
                // with. The currency is always put, even as null, and a null reads back as
                // missing.
                bundle.putString(PAYEE, Json.encodeToString(TransactionPayee.serializer(), payee))
            }
            bundle.putString(CURRENCY_ID, currencyId)
            fragment.arguments = bundle

            return fragment
        }
    }
}
