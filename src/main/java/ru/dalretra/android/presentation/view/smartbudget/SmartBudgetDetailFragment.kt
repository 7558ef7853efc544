/*
 * Shows the details of a smart budget, filled by a presenter through the view interface:
 * showPeriod and showBudget receive data, and showBudget relabels special categories, sets the
 * toolbar title and binds the summary, balance-or-limit and expenses blocks. The click handlers
 * bound there open other activities, building intents from the shown budget's period or rows. The
 * presenter is created when the fragment is constructed, and the lifecycle callbacks forward to
 * it: pause shows loading, resume retries, destroy releases it. State shared across methods is the
 * view binding, the last budget and period, and which of the two balance blocks is visible. The
 * budget and the balance block's expanded flag are kept in saved state, so a recreated fragment
 * redraws itself without asking the presenter.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.binding2.SmartBudgetDetailsBinding
import javax.inject.Inject
import javax.inject.Provider
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.activities.WidgetSettingsActivity
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.presentation.subcomponents.SmartBudgetSubcomponent
import ru.dalretra.android.presentation.view.balance.BalanceActivity
import ru.dalretra.android.presentation.view.smartbudget.blocks.BudgetLimitView
import ru.dalretra.android.presentation.view.smartbudget.blocks.CurrentBalanceView
import ru.dalretra.android.presentation.view.smartbudget.blocks.SummaryView
import ru.dalretra.android.presentation.view.smartbudget.rowdetail.ReportRowDetailActivity
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.widget.Button
import ru.dalretra.mobile.domain.interactor.smartbudget.CategoryDO
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.RoundingMode
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.toDate
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetDetailsView
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetPresenter2
import java.math.BigDecimal

/**
 * Acts as the presenter's view; the presenter calls back into the overridden
 * SmartBudgetDetailsView methods.
 */
class SmartBudgetDetailFragment : BaseZenFragment(), SmartBudgetDetailsView {
    @Inject
    lateinit var presenterProvider: Provider<SmartBudgetPresenter2>

    /**
     * Assigned once in the init block, so it is available before any lifecycle callback runs.
     */
    val presenter: SmartBudgetPresenter2

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: SmartBudgetDetailsBinding? = null
    /**
     * Throws a NullPointerException outside that window, which is why several callbacks return
     * early when view is null before touching it.
     */
    private val requireBinding
        get() = binding!!

    /**
     * Last processed budget stored by updateTitle; written to saved state as JSON under "budget".
     */
    private var budget: SmartBudgetVO? = null
    /**
     * Last period passed to updateTitle; it picks which title rules apply.
     */
    private var period: SmartBudgetPeriod? = null
    /**
     * Tracks which block is shown: BALANCE means currentBalanceView, BUDGET_LIMIT means
     * budgetLimitView. switchBalanceMode is the only place that changes it.
     */
    private var balanceMode = SmartBudgetBalanceMode.BALANCE

    init {
        // Injection must run before presenterProvider.get(), since reading the lateinit property
        // earlier throws UninitializedPropertyAccessException. The subcomponent receives this
        // fragment and its lifecycleScope.
        DalreTra.getAppComponent()
                .createSettingsScreen(SmartBudgetSubcomponent(this, lifecycleScope))
                .inject(this)
        presenter = presenterProvider.get()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.settings, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SmartBudgetDetailsBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun showPeriod(period: SmartBudgetPeriod) {
        requireBinding.summaryView?.selectPeriod(period)
        updateTitle(period)
    }

    override fun showBudget(budget: SmartBudgetVO, animate: Boolean) {
        view ?: return

        val outcomes = budget.regularOutcomes.map {
            // Special category ids: rows without a tag and fees
            val title = when (it.category.id) {
                "00000000-0000-0000-0000-000000000000" -> resources.getString(R.string.tag_withoutTag)
                "00000000-0000-0000-0000-000000000001" -> resources.getString(R.string.budget_fee)
                else -> it.category.title
            }
            // The non-null assertion requires every row outside the two special ids to carry a
            // title.
            it.copy(category = it.category.copy(title = title!!))
        }
        val processedBudget = budget.copy(regularOutcomes = outcomes)
        // Stores processedBudget, not the raw budget, so saved state and later titles see the
        // relabelled categories.
        updateTitle(processedBudget.periodType, processedBudget)

        // The add button opens an empty budget row for the period of the budget being shown.
        requireBinding.expensesView?.setOnAddClickListener {
            val intent = ReportRowDetailActivity.newAddIntent(
                    requireActivity(),
                    ReportRowDetailActivity.RowType.BUDGET_ROW,
                    processedBudget.period
            )
            startActivity(intent)
        }

        val rowClickListener = RowClickListener(processedBudget, this)
        val predictedPaymentsListener = object : PredictedPaymentsAdapter.PredictedPaymentsListener {
            override fun onPredictionClick(row: SmartBudgetVO.PredictedRow) {
                // Uses the absolute amount rounded to whole units, so a prediction of -1234.5
                // becomes a budget of 1235.
                val rowAmount = Amount(row.amount.sum.abs().setScale(0, RoundingMode.HALF_UP), row.amount.instrument)
                // Builds an unsaved budget row from the prediction: budget, residue and
                // deltaResidue all equal the rounded amount, while fact, planned, processed and
                // childrenResidue are zero in the same instrument and plannedCount is 0.
                val newRow = SmartBudgetVO.BudgetedRow(
                        budgetId = BudgetRow.RowId(BudgetRow.Type.Tag(row.category?.id), isIncome = false),
                        category = row.category,
                        budget = rowAmount,
                        fact = Amount(Decimal.zero, row.amount.instrument),
                        residue = rowAmount,
                        planned = Amount(Decimal.zero, row.amount.instrument),
                        processed = Amount(Decimal.zero, row.amount.instrument),
                        deltaResidue = rowAmount,
                        plannedCount = 0,
                        childrenResidue = Amount(Decimal.zero, row.amount.instrument)
                )
                val intent = ReportRowDetailActivity.newRowEditIntent(
                        activity!!,
                        newRow,
                        processedBudget.period
                )
                startActivity(intent)
            }

            override fun onItemEdit(row: SmartBudgetVO.PredictedRow) {
                // Open transaction creation with prefilled fields
                val transactionEvent = EditTransactionFragment.EditEvent()
                // The when covers the three category types, so every prediction gets a direction:
                // account becomes a transfer, payee a loan and tag an outcome.
                transactionEvent.direction = when (row.category.type) {
                    CategoryDO.Type.ACCOUNT -> MoneyObject.Direction.transfer
                    CategoryDO.Type.PAYEE -> MoneyObject.Direction.lend
                    CategoryDO.Type.TAG -> MoneyObject.Direction.outcome
                }
                transactionEvent.flag = false
                val reminder = Reminder()
                val outcomeAccount = SessionCache.getAccountById(row.outcomeAccountId)
                val incomeAccount = SessionCache.getAccountById(row.incomeAccountId)
                // Rounded to two decimals half-up, so -99.999 gives 100.00.
                val amount = row.amount.sum.abs().setScale(2, RoundingMode.HALF_UP).value
                // Converts from the prediction's instrument into the outcome account's instrument,
                // at the prediction's date, only when their ids differ; with no matching account
                // the amount stays as is.
                val convertedOutcomeAmount =
                    if (outcomeAccount != null && outcomeAccount.instrument.toString() != row.amount.instrument.id)
                        outcomeAccount.getInstrument().convertToCurrency(amount, row.amount.instrument.id.toLong(), row.date?.toDate())
                    else amount
                reminder.outcome = convertedOutcomeAmount
                reminder.date = row.date?.toDate()
                // Tag rows become a plain expense with the tag, payee and merchant filled and zero
                // income. Other rows put the amount into the income account's instrument, and fall
                // back to the unconverted amount when there is no such account or the conversion
                // yields null.
                if (row.category?.type == CategoryDO.Type.TAG) {
                    reminder.tags = mutableSetOf(row.category?.id)
                    reminder.payee = row.payee?.title
                    if (row.payee?.id != null) reminder.merchant = row.payee!!.id
                    reminder.income = BigDecimal.ZERO
                } else {
                    val convertedAmount = incomeAccount?.getInstrument()?.convertToCurrency(amount, row.amount.instrument.id.toLong(), row.date?.toDate())
                    reminder.income = convertedAmount ?: amount
                }
                reminder.incomeAccount = row.incomeAccountId
                reminder.outcomeAccount = row.outcomeAccountId
                transactionEvent.reminder = reminder

                // Show the screen for transaction editing
                val activity = activity!!
                val intent = EditActivity.createIntentForEvent(activity, transactionEvent)
                intent.putExtra("ru.dalretra.android.data.mainActivityStarted", true)
                startActivity(intent)
            }

            // Closing the predicted payments list also asks the presenter to hide loading.
            override fun onCloseClick() {
                presenter.hideLoading()
                requireBinding.expensesView?.hidePredictedPayments()
            }
        }
        requireBinding.summaryView?.let {
            it.isVisible = true
            it.setBudget(processedBudget, animate)
            it.setActionListener(object : SummaryView.ActionListener {
                override fun onDetailsClick() {
                    SmartBudgetView.show()
                }

                override fun onPeriodSelected(period: SmartBudgetPeriod) {
                    presenter.onPeriodSelected(period)
                }
            })
        }
        // The type of available decides which block is visible. For example, a Balance arriving
        // while balanceMode is BUDGET_LIMIT flips the mode back without animation before binding.
        val available = processedBudget.available
        if (available is SmartBudgetVO.AvailableMoney.Balance) {
            if (balanceMode != SmartBudgetBalanceMode.BALANCE) {
                switchBalanceMode(false)
            }
            // The date passed is the day before nextPeriodStart, the last day of the period.
            requireBinding.currentBalanceView?.bindBalance(available, processedBudget.nextPeriodStart.addDays(-1))
            // A new listener is attached on every call, so its handlers always use the period of
            // the latest budget.
            requireBinding.currentBalanceView.setOnActionListener(BalanceViewListener(processedBudget.period))
        } else {
            if (balanceMode != SmartBudgetBalanceMode.BUDGET_LIMIT) {
                switchBalanceMode(false)
            }
            // Any AvailableMoney that is not a Balance is treated as a BudgetLimit; another
            // subtype would fail this cast with ClassCastException.
            requireBinding.budgetLimitView.bind(
                    available as SmartBudgetVO.AvailableMoney.BudgetLimit,
                    processedBudget.nextPeriodStart.addDays(-1)
            )
            requireBinding.budgetLimitView.setOnActionListener(BudgetLimitViewListener(processedBudget.period))
        }
        requireBinding.expensesView?.let {
            it.isVisible = true
            it.bind(processedBudget, rowClickListener, predictedPaymentsListener, animate)
        }
    }

    /**
     * switchBalanceMode toggles rather than setting a mode, so this animates from whichever block
     * is showing to the other one.
     */
    override fun showEmptyState() {
        switchBalanceMode(true)
    }

    /**
     * Only shows the progress view, and does nothing while the fragment has no view.
     */
    override fun onRetry() {
        view ?: return
        requireBinding.progressView.isVisible = true
    }

    override fun onClose() {
        view ?: return
        requireBinding.progressView.isVisible = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code 4 is the one used by BalanceViewListener.onHelpClick. The budget is
            // refreshed only when the limit editor returns RESULT_OK.
            4 -> {
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onRefresh()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The presenter is released before the fragment's own teardown.
     */
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy;
        // requireBinding throws until the next onCreateView.
        binding = null
        super.onDestroyView()
    }

    /**
     * Returns true for every item, including ids not handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.settings_item -> {
                val intent = Intent(context, WidgetSettingsActivity::class.java)
                intent.putExtra("EXTRA_WIDGET_TYPE", "WIDGET_TYPE_SMART_BUDGET")
                startActivity(intent)
            }
        }
        return true
    }

    /**
     * Paired with onResume: loading is shown when the screen leaves the foreground, and onRetry is
     * called on return.
     */
    override fun onPause() {
        super.onPause()
        presenter.showLoading()
    }

    override fun onResume() {
        super.onResume()
        presenter.onRetry()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        budget?.let {
            outState.putString("budget", Json.encode(SmartBudgetVO.serializer(), it))
        }
        val binding = binding
        // Saves whether the balance block is expanded so onViewCreated can restore both blocks.
        binding?.currentBalanceView?.let {
            outState.putBoolean("balanceBlockState", it.isExpanded())
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a saved budget the presenter loads data and both blocks start in their default
        // state: balance details shown, limit details collapsed.
        if (savedInstanceState == null || !savedInstanceState.containsKey("budget")) {
            presenter.onViewCreated()
            requireBinding.currentBalanceView.showDetails(false)
            requireBinding.budgetLimitView.collapseDetails(false)
        } else {
            // On restore the presenter's onViewCreated is not called; the saved budget is drawn
            // directly.
            budget = Json.decode(SmartBudgetVO.serializer(), savedInstanceState.getString("budget")!!)
            // A saved true applies the same pair of calls that BudgetLimitViewListener makes when
            // the limit block reports itself expanded.
            if (savedInstanceState.getBoolean("balanceBlockState", false)) {
                requireBinding.currentBalanceView.hideDetails(false)
                requireBinding.budgetLimitView.expandDetails(false)
            } else {
                requireBinding.currentBalanceView.showDetails(false)
                requireBinding.budgetLimitView.collapseDetails(false)
            }
            // Redraws without animation; showBudget also re-stores the budget and sets the title.
            showBudget(budget!!, false)
        }

        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(requireBinding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Called with only a period, it keeps the previous budget, and no title is set until some
     * budget has been stored.
     */
    private fun updateTitle(period: SmartBudgetPeriod?, budget: SmartBudgetVO? = null) {
        this.period = period
        if (budget != null) {
            this.budget = budget
        }
        view ?: return
        val actualBudget = this.budget ?: return
        val toolbar = requireBinding.toolbar
        // Rules are checked in order and the first match wins. For example, MONTH with totalFree
        // 5000 and freeMoney -10 gives the "free money spent" title. Any period other than MONTH
        // or DAY, including null, gets the day title.
        val title = when {
            period == SmartBudgetPeriod.MONTH && actualBudget.totalFree.signum() <= 0 -> {
                getString(R.string.smartBudget_titleNoFreeMoney)
            }
            period == SmartBudgetPeriod.MONTH && actualBudget.freeMoney.signum() <= 0 -> {
                getString(R.string.smartBudget_titleFreeMoneySpent)
            }
            period == SmartBudgetPeriod.MONTH -> {
                // The month title contains the last day of the period, formatted without a year.
                getString(
                        R.string.smartBudget_titleMonth,
                        DateUtils.formatDateTime(
                                context,
                                actualBudget.nextPeriodStart.addDays(-1).timeMillis,
                                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR
                        )
                )
            }
            period == SmartBudgetPeriod.DAY && actualBudget.dailyExpense.signum() <= 0 -> {
                getString(R.string.smartBudget_titleNoFreeMoney)
            }
            period == SmartBudgetPeriod.DAY && actualBudget.todayAvailable.signum() <= 0 -> {
                getString(R.string.smartBudget_titleFreeMoneySpent)
            }
            else -> getString(R.string.smartBudget_titleDay)
        }
        toolbar.title = title
    }

    /**
     * Flips balanceMode and swaps the two blocks. When animated, the outer cross-fade gets 200 and
     * the inner collapse and expand get 100, and onEnd goes to the cross-fade. Otherwise only
     * visibility changes.
     */
    private fun switchBalanceMode(animated: Boolean, onEnd: (() -> Unit)? = null) {
        view ?: return
        if (balanceMode == SmartBudgetBalanceMode.BALANCE) {
            balanceMode = SmartBudgetBalanceMode.BUDGET_LIMIT
            if (animated) {
                ViewAnimations.scaleCrossFade(
                        requireBinding.currentBalanceView,
                        requireBinding.budgetLimitView,
                        200,
                        {
                            ViewAnimations.collapse(requireBinding.currentBalanceView, 100)
                            ViewAnimations.expand(requireBinding.budgetLimitView, 100)
                        },
                        onEnd
                )
            } else {
                requireBinding.currentBalanceView.isVisible = false
                requireBinding.budgetLimitView.isVisible = true
            }
        } else {
            balanceMode = SmartBudgetBalanceMode.BALANCE
            if (animated) {
                ViewAnimations.scaleCrossFade(
                        requireBinding.budgetLimitView,
                        requireBinding.currentBalanceView,
                        200,
                        {
                            ViewAnimations.expand(requireBinding.currentBalanceView, 100)
                            ViewAnimations.collapse(requireBinding.budgetLimitView, 100)
                        },
                        onEnd
                )
            } else {
                requireBinding.currentBalanceView.isVisible = true
                requireBinding.budgetLimitView.isVisible = false
            }
        }
    }

    /**
     * Handles actions on the balance block; period is the one captured when showBudget ran.
     */
    private inner class BalanceViewListener(private val period: MonthPeriod) :
            CurrentBalanceView.ActionListener {
        /**
         * Keeps the limit block's details in step with the balance block's expanded state.
         */
        override fun onExpandedChanged(expanded: Boolean) {
            if (expanded) {
                requireBinding.budgetLimitView?.expandDetails(false)
            } else {
                requireBinding.budgetLimitView?.collapseDetails(false)
            }
        }

        override fun onSettingsClick() {
            val intent = Intent(context, WidgetSettingsActivity::class.java)
            intent.putExtra("EXTRA_WIDGET_TYPE", "WIDGET_TYPE_SMART_BUDGET")
            startActivity(intent)
        }

        /**
         * Starts the limit editor for a result, which onActivityResult matches by the same request
         * code.
         */
        override fun onHelpClick() {
            val intent = ReportRowDetailActivity.newEditIntent(
                    requireContext(),
                    ReportRowDetailActivity.RowType.BUDGET_LIMIT,
                    period
            )
            startActivityForResult(intent, 4)
        }

        override fun onLimitClick() {
            val activity = requireContext()
            val intent = BalanceActivity.newIntent(activity)
            startActivity(intent)
        }

        override fun onDetailsClick() {
            val intent = ReportRowDetailActivity.newDetailsIntent(
                    requireContext(),
                    ReportRowDetailActivity.RowType.INCOMES,
                    period
            )
            startActivity(intent)
        }
    }

    /**
     * Handles actions on the limit block; period is captured per showBudget call like in
     * BalanceViewListener.
     */
    private inner class BudgetLimitViewListener(private val period: MonthPeriod) :
            BudgetLimitView.ActionListener {
        /**
         * Mirror of BalanceViewListener.onExpandedChanged: expanding the limit block hides the
         * balance details.
         */
        override fun onExpandedChanged(expanded: Boolean) {
            if (expanded) {
                requireBinding.currentBalanceView?.hideDetails(false)
            } else {
                requireBinding.currentBalanceView?.showDetails(false)
            }
        }

        override fun onPrimaryAction() {
            val intent = ReportRowDetailActivity.newEditIntent(
                    requireContext(),
                    ReportRowDetailActivity.RowType.BUDGET_LIMIT,
                    period
            )
            // Unlike onHelpClick, this edit is started without a result, so no refresh follows
            // it.
            startActivity(intent)
        }

        /**
         * Opens the expenses details for the captured period.
         */
        override fun onSecondaryAction() {
            val intent = ReportRowDetailActivity.newDetailsIntent(
                    requireContext(),
                    ReportRowDetailActivity.RowType.EXPENSES,
                    period
            )
            startActivity(intent)
        }

        override fun onTertiaryAction() {
            // Bottom sheet asking to confirm the switch to the balance
            val dialog = BottomSheetDialog(
                    requireContext(),
                    R.style.BlueTheme_BottomSheetDialog
            )
            // Inflated without a parent, so the dialog's content view supplies the layout.
            val confirmationView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_smartbudget_usebalanceconfirm,
                    null
            )
            dialog.setContentView(confirmationView)
            val btnYes = confirmationView.findViewById<Button>(R.id.btnYes)
            // Only the confirm button gets a listener here; it calls the presenter's onBackPressed
            // and then dismisses the sheet.
            btnYes?.setOnClickListener {
                presenter.onBackPressed()
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    companion object {
        /**
         * Passes no arguments; all data comes from the presenter or from saved state.
         */
        fun newInstance(): SmartBudgetDetailFragment {
            return SmartBudgetDetailFragment()
        }
    }
}
