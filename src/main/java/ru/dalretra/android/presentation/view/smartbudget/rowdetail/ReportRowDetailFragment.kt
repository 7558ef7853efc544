/*
 * Shows the details of one smart-budget report row for a month: incomes, expenses or a single
 * budget row. The row type, the month and an optional row are stored as JSON strings in the
 * fragment arguments, either by newInstance or setData, and onCreate decodes them. Once the view
 * exists, onViewCreated picks a header view for the row type and asks the presenter to load data.
 * The presenter answers through the RowDetailView callbacks, which fill the binding's sections.
 * Navigation and closing requests go to the host through DetailsListener.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.binding2.SmartBudgetRowDetailBinding
import amount.Amount
import inject.PresenterProvider
import kotlinx.serialization.json.Json
import tableview.UpdateBatch
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.presentation.subcomponents.ReportRowDetailSubcomponent
import ru.dalretra.android.holders.popup.ReminderMenuHolder
import ru.dalretra.android.presentation.view.smartbudget.rowdetail.ReportRowDetailActivity.RowType
import ru.dalretra.android.presentation.view.transaction.TransactionActivity
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO.BudgetedRow
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailsVO
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowSubcategoriesVO
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDate
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.RowDetailPresenter
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.RowDetailView

internal class ReportRowDetailFragment : BaseZenFragment(), RowDetailView {

    /**
     * Injected in onCreate by the subcomponent; the presenter is taken from it once, so the
     * fragment keeps one presenter for its whole life.
     */
    lateinit var presenterProvider: PresenterProvider<RowDetailPresenter>
    lateinit var presenter: RowDetailPresenter

    /**
     * Set only when the host context implements DetailsListener; otherwise it stays null and every
     * listener?. call does nothing.
     */
    private var listener: DetailsListener? = null

    private lateinit var rowType: RowType
    private lateinit var month: MonthPeriod
    /**
     * Only filled for BUDGET_ROW arguments that contain ARG_ROW; stays null for incomes, expenses
     * and after clearRow.
     */
    private var row: BudgetedRow? = null
    private var headerView: View? = null
    private var binding: SmartBudgetRowDetailBinding? = null
    /**
     * Throws IllegalStateException outside the span from onCreateView to onDestroyView; presenter
     * callbacks use binding?. instead, so late results after the view is gone are dropped.
     */
    private val requireBinding
        get() = checkNotNull(binding)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? DetailsListener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before presenterProvider is read on the next line.
        DalreTra.getAppComponent()
            .createCurrencyScreen(ReportRowDetailSubcomponent(this, lifecycleScope)).inject(this)
        presenter = presenterProvider.get()
        val args = requireArguments()
        // Arguments are required here, so the fragment must be built with newInstance or given
        // arguments through setData before it is created.
        rowType = args.getSerializable(ARG_TYPE) as RowType
        month = Json.decodeFromString(
            MonthPeriod.serializer(),
            args.getString(ARG_MONTH)!!
        )
        // A budget row without a stored row, for example after clearRow removed it, leaves row
        // null and is handled in onViewCreated.
        if (rowType == RowType.BUDGET_ROW && args.containsKey(ARG_ROW)) {
            row = Json.decodeFromString(
                BudgetedRow.serializer(),
                args.getString(ARG_ROW)!!
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SmartBudgetRowDetailBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header type chosen here decides which later callbacks take effect, because
        // showDetails and showOperationDetails cast headerView and skip binding when the cast
        // fails.
        headerView = when (rowType) {
            RowType.INCOMES ->
                IncomesSummaryView(requireBinding.headerLayout)
            RowType.EXPENSES ->
                OperationsTotalView(requireBinding.headerLayout, headerTitle(rowType))
            RowType.BUDGET_ROW ->
                BudgetSummaryView(requireBinding.headerLayout)
            else -> TODO("Header for row type ${rowType.name} is not set")
        }
        when {
            // This case must be checked before the plain BUDGET_ROW case, so that row!! below is
            // never reached with a null row.
            rowType == RowType.BUDGET_ROW && row == null -> presenter.onRetry()
            rowType == RowType.INCOMES -> presenter.onPeriodChanged(month)
            rowType == RowType.EXPENSES -> presenter.loadPeriod(month)
            rowType == RowType.BUDGET_ROW -> presenter.loadDetailsForPeriod(row!!, month)
            else -> Unit
        }
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * The header is bound only when it is a BudgetSummaryView, which means only for BUDGET_ROW.
     */
    override fun showDetails(row: BudgetedRow, hasPrevPeriod: Boolean) {
        (headerView as? BudgetSummaryView)?.let {
            it.bind(row, hasPrevPeriod)
            if (row.isBudgeted) {
                // The sum is clickable only for budgeted rows; for others no click listener is set
                // here.
                it.setOnSumClickListener { listener?.onEditRequested(row, month) }
            }
        }
        // The title holds the month's start date as day and month with no year.
        binding?.transactionsView?.setTitle(
            resources.getString(
                R.string.smartBudgetDetails_transactionsTitle,
                DateUtils.formatDateTime(
                    context,
                    month.startDate.timeMillis,
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR
                )
            )
        )
    }

    override fun showOperationDetails(details: RowDetailsVO, hasPrevPeriod: Boolean) {
        (headerView as? OperationsTotalView)?.bindDetails(details)
        // Expenses show no list title; incomes also rebind their summary header and get an
        // income-specific title with the month's start date.
        if (rowType == RowType.EXPENSES) {
            binding?.transactionsView?.setTitle(null)
        } else if (rowType == RowType.INCOMES) {
            (headerView as? IncomesSummaryView)?.bind(details, hasPrevPeriod)
            binding?.transactionsView?.setTitle(
                resources.getString(
                    R.string.smartBudgetDetails_incomeTransactionsTitle,
                    DateUtils.formatDateTime(
                        context,
                        month.startDate.timeMillis,
                        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR
                    )
                )
            )
        }
    }

    /**
     * Does nothing while the fragment is not attached to an activity.
     */
    override fun showMessage(markerId: String) {
        activity?.let {
            val marker = ReminderMarker(markerId)
            val holder = ReminderMenuHolder(it)
            holder.link(marker)
            holder.show()
        }
    }

    /**
     * Opens the transaction screen for the given id.
     */
    override fun showError(transactionId: String) {
        openTransaction(transactionId)
    }

    override fun showSubcategories(subcats: RowSubcategoriesVO, hasPrevPeriod: Boolean) {
        binding?.let {
            // The subcategories section and its divider are made visible only once data arrives.
            it.subcategoriesView.visibility = View.VISIBLE
            it.subcategoriesDivider.visibility = View.VISIBLE
            it.subcategoriesView.bind(
                vo = subcats,
                animate = hasPrevPeriod,
                listener = object : SubcategoriesView.RowClickListener {
                    override fun onRowClick(row: BudgetedRow) {
                        listener?.openDetails(row, month)
                    }
                },
                mode = month.lengthInDays
            )
        }
    }

    override fun showOperations(data: List<*>, total: Amount<*>, isAutocompleteSuggested: Boolean) {
        binding?.transactionsView?.run {
            visibility = View.VISIBLE
            // Items that are not TimelineSectionVO are dropped before the data reaches the list.
            setData(data.filterIsInstance<TimelineSectionVO>(), total, month, isAutocompleteSuggested, object : TransactionsView.TransactionsListener {
                override fun onTransactionClick(id: String) {
                    presenter.onNameChanged(id)
                }

                override fun onItemSelected(position: Int) {
                    presenter.onTabSelected(position)
                }
            })
        }
    }

    /**
     * Applies incremental changes to a list that showOperations filled earlier.
     */
    override fun showGroupedOperations(data: List<*>, changes: UpdateBatch, total: Amount<*>) {
        binding?.transactionsView?.updateData(data.filterIsInstance<TimelineSectionVO>(), changes, total)
    }

    override fun showPlannedOperations(data: List<*>, total: Amount<*>, isAutocompleteSuggested: Boolean) {
        binding?.let { binding ->
            binding.plannedView.visibility = View.VISIBLE
            binding.plannedDivider.visibility = View.VISIBLE
            binding.plannedView.showPlannedOperations(
                data = data.filterIsInstance<TimelineSectionVO>(),
                total = total,
                animated = isAutocompleteSuggested,
                listener = object : PlannedOperationsView.PlannedOperationsListener {
                    override fun onItemSelected(id: String) {
                        presenter.onSearchChanged(id)
                    }

                    // Position selection in the planned list is left empty on purpose.
                    override fun onPositionSelected(position: Int) {
                    }
                }
            )
            // Only incomes offer an add button; for other row types any earlier click listener is
            // cleared.
            if (rowType == RowType.INCOMES) binding.plannedView.setOnAddClickListener { createTransaction() }
            else binding.plannedView.setOnAddClickListener(null)
        }
    }

    override fun showGroupedPlannedOperations(data: List<*>, changes: UpdateBatch, total: Amount<*>) {
        binding?.let { binding ->
            if (data.isEmpty() && rowType != RowType.INCOMES) {
                binding.plannedView.visibility = View.GONE
                binding.plannedDivider.visibility = View.GONE
            }
            binding.plannedView.updateOperations(data.filterIsInstance<TimelineSectionVO>(), changes, total)
        }
    }

    override fun clearDetails() {
        // Asks the host to close these details; the fragment does not remove itself.
        listener?.onClose()
    }

    /**
     * Replaces the arguments and the current fields in one step, so the Bundle and the fields
     * describe the same row; it does not reload data by itself.
     */
    fun setData(type: RowType, row: BudgetedRow, month: MonthPeriod) {
        arguments = Bundle().apply {
            putSerializable(ARG_TYPE, type)
            putString(
                ARG_ROW,
                Json.encodeToString(
                    BudgetedRow.serializer(),
                    row
                )
            )
            putString(ARG_MONTH, Json.encodeToString(MonthPeriod.serializer(), month))
        }
        this.rowType = type
        this.month = month
        this.row = row
    }

    /**
     * Null whenever no budget row is held, such as for incomes, expenses or after clearRow.
     */
    fun budgetRowId(): BudgetRow.RowId? = row?.budgetId

    fun clearRow(type: RowType) {
        // Acts only when the type matches, so clearing one row type leaves a fragment of another
        // type untouched.
        if (rowType == type) {
            // Removing the argument too means that a recreated fragment of this type takes the
            // onRetry path in onViewCreated.
            arguments?.remove(ARG_ROW)
            row = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the same keys and JSON format that the arguments use; the row is left out when
        // none is held.
        outState.putSerializable(ARG_TYPE, rowType)
        row?.let {
            outState.putString(ARG_ROW, Json.encodeToString(BudgetedRow.serializer(), it))
        }
        outState.putString(ARG_MONTH, Json.encodeToString(MonthPeriod.serializer(), month))
        super.onSaveInstanceState(outState)
    }

    /**
     * Only EXPENSES reaches this from onViewCreated; other types fall back to an empty title.
     */
    private fun headerTitle(type: RowType) =
        when (type) {
            RowType.INCOMES -> getString(R.string.smartBudget_incomes)
            RowType.EXPENSES -> getString(R.string.smartBudget_expenses)
            else -> ""
        }

    private fun createTransaction() {
        val event = EditTransactionFragment.EditEvent()
        // Starts a new income edit event with its flag turned off.
        event.direction = MoneyObject.Direction.income
        event.flag = false

        val reminder = Reminder()
        // The reminder is dated one day after the current date.
        reminder.date = DateUtils2.addDays(PlatformDate(), 1).toDate()
        event.reminder = reminder

        val intent = EditActivity.createIntentForEvent(requireContext(), event)
        // This extra is set on the intent that opens the edit screen.
        intent.putExtra("ru.dalretra.android.data.mainActivityStarted", true)
        startActivity(intent)
    }

    private fun openTransaction(transactionId: String) {
        val intent = TransactionActivity.createIntent(requireContext(), transactionId)
        startActivity(intent)
    }

    /**
     * Implemented by the host context; each call passes the month shown here so the host can keep
     * the same period.
     */
    internal interface DetailsListener {
        fun openDetails(row: BudgetedRow, month: MonthPeriod)
        fun onEditRequested(row: BudgetedRow, month: MonthPeriod)
        fun onClose()
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_ROW = "row"
        private const val ARG_MONTH = "month"
        /**
         * Used for budget rows; the row is serialized so it survives fragment recreation.
         */
        fun newInstance(type: RowType, row: BudgetedRow, month: MonthPeriod) =
            ReportRowDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_TYPE, type)
                    putString(
                        ARG_ROW,
                        Json.encodeToString(
                            BudgetedRow.serializer(),
                            row
                        )
                    )
                    putString(ARG_MONTH, Json.encodeToString(MonthPeriod.serializer(), month))
                }
            }

        /**
         * Used for incomes and expenses, which need no row; for BUDGET_ROW this leads to onRetry
         * in onViewCreated.
         */
        fun newInstance(type: RowType, month: MonthPeriod) = ReportRowDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_TYPE, type)
                putString(ARG_MONTH, Json.encodeToString(MonthPeriod.serializer(), month))
            }
        }
    }
}
