/*
 * Edits a month's budget figures: either the overall budget limit or the plan and residue sums of
 * one budgeted row. The factory methods pack the row type, the month as JSON and either a
 * serialized row or a tag id into the arguments, and onCreate injects a presenter and unpacks
 * them. onViewCreated wires the fields and the save button, then starts loading in a way that
 * depends on the type. The presenter answers through the RowDetailDataView methods. onDataLoaded
 * fills and unlocks the fields, onBudgetUpdated stores the resolved row, and onSuccess or onEmpty
 * hand control to the host Listener, while edits flow back to the presenter through the
 * sum-changed listeners.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.binding2.SmartBudgetEditBinding
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.serialization.json.Json
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.ReportRowEditModule
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.CustomKeyboard
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowEditVO
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.DateFormatter
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.RowDetailDataView
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.RowDetailEditPresenter

class ReportRowEditFragment : BaseZenFragment(), RowDetailDataView {

  companion object Factory {

    /**
     * Tag-only variant: no row is stored, so onViewCreated asks the presenter to resolve the row
     * with onCategoryChanged.
     */
    fun newInstanceForTag(type: ReportRowDetailActivity.RowType, tagId: String, month: MonthPeriod) =
      ReportRowEditFragment().apply {
        arguments = Bundle().apply {
          putSerializable("type", type)
          putString("tag", tagId)
          // The month travels as a JSON string and is decoded in onCreate with the same
          // serializer, so both sides must keep using MonthPeriod.serializer().
          Json.encodeToString(MonthPeriod.serializer(), month).let {
            putString("month", it)
          }
        }
      }

    fun newInstanceForRow(type: ReportRowDetailActivity.RowType, row: SmartBudgetVO.BudgetedRow, month: MonthPeriod) =
      ReportRowEditFragment().apply {
        arguments = Bundle().apply {
          putSerializable("type", type)
          putString("row", Json.encodeToString(SmartBudgetVO.BudgetedRow.serializer(), row))
          putString("month", Json.encodeToString(MonthPeriod.serializer(), month))
        }
      }

    /**
     * Carries neither a row nor a tag, which suits BUDGET_LIMIT; a BUDGET_ROW built this way
     * throws in onViewCreated.
     */
    fun newInstance(type: ReportRowDetailActivity.RowType, month: MonthPeriod) = ReportRowEditFragment().apply {
      arguments = Bundle().apply {
        putSerializable("type", type)
        Json.encodeToString(MonthPeriod.serializer(), month).let {
          putString("month", it)
        }
      }
    }
  }

  /**
   * Taken from the host context in onAttach only when the context implements it; otherwise every
   * callback here is dropped through the null-safe calls.
   */
  interface Listener {
    fun onClose()
    fun onEditRow(row: SmartBudgetVO.BudgetedRow, month: MonthPeriod)
    fun onLimitEdit()
  }

  @Inject lateinit var presenterProvider: Provider<RowDetailEditPresenter>
  lateinit var presenter: RowDetailEditPresenter
  private var listener: Listener? = null
  lateinit var type: ReportRowDetailActivity.RowType
  lateinit var month: MonthPeriod
  private var row: SmartBudgetVO.BudgetedRow? = null
  private var tag: String? = null
  private var sums: RowEditVO? = null

  private var _binding: SmartBudgetEditBinding? = null
  /**
   * Valid only between onCreateView and onDestroyView; presenter callbacks that can arrive outside
   * that window read _binding and return early instead.
   */
  private val binding get() = _binding!!

  /**
   * Resolved on first use through requireContext, so the first read must happen while attached;
   * here that is the first focus change.
   */
  private val accentColor: Int by lazy {
    ContextCompat.getColor(requireContext(), R.color.accent)
  }
  private val underlineColor: Int by lazy {
    ContextCompat.getColor(requireContext(), R.color.light_blue)
  }

  /**
   * For BUDGET_ROW with no row yet, for example a tag-only screen, the title stays empty until
   * onBudgetUpdated supplies a row and rebuilds it.
   */
  private fun buildTitle(type: ReportRowDetailActivity.RowType, row: SmartBudgetVO.BudgetedRow?) = when (type) {
    ReportRowDetailActivity.RowType.BUDGET_LIMIT -> getString(R.string.smartBudget_budgetLimit)
    ReportRowDetailActivity.RowType.BUDGET_ROW -> {
      if (row == null) "" else "${getString(R.string.smartBudget_editSumTitle)} " +
          getString(R.string.smartBudget_editSumSubtitle, row.category.title)
    }
    else -> ""
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    listener = context as? Listener
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    DalreTra.getAppComponent()
      .createSearchScreen(ReportRowEditModule(this, lifecycleScope))
      .inject(this)
    // Each fragment instance gets its own presenter from the provider, and onDestroy hands it back
    // through presenter.onDestroy.
    presenter = presenterProvider.get()
    requireArguments().let {
      // These keys must match the ones written by the Factory methods; a missing "month" fails on
      // the !! below.
      type = it.getSerializable("type") as ReportRowDetailActivity.RowType
      month = Json.decodeFromString(MonthPeriod.serializer(), it.getString("month")!!)
      // If both keys were present, the row would win and the tag would be ignored; the factories
      // never set both.
      if (it.containsKey("row")) {
        row = Json.decodeFromString(SmartBudgetVO.BudgetedRow.serializer(), it.getString("row")!!)
      } else if (it.containsKey("tag")) {
        tag = it.getString("tag")
      }
    }
  }

  /**
   * For BUDGET_LIMIT the row argument is ignored; for other types a null row means the host is not
   * notified.
   */
  override fun onSuccess(row: SmartBudgetVO.BudgetedRow?) {
    if (type == ReportRowDetailActivity.RowType.BUDGET_LIMIT) {
      listener?.onLimitEdit()
    } else {
      row?.let {
        listener?.onEditRow(row, month)
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    _binding = SmartBudgetEditBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroy() {
    presenter.onDestroy()
    super.onDestroy()
  }

  override fun onEmpty() {
    listener?.onClose()
  }

  override fun onDestroyView() {
    _binding = null
    super.onDestroyView()
  }

  override fun onDetach() {
    listener = null
    super.onDetach()
  }

  fun initKeyboard() {
    val keyboard = requireView().findViewById<View>(R.id.custom_keyboard_number) as CustomKeyboard
    keyboard.disableAutoHide()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initKeyboard()
    // Both fields stay locked until onDataLoaded enables them, so nothing can be typed before the
    // loaded values arrive.
    binding.etPlan.isEnabled = false
    binding.etResidue.isEnabled = false
    // last day of the selected month
    binding.tvResidueLabel.text = getString(
        R.string.smartBudget_editBudgetLimitResidue,
        DateFormatter("d MMMM").format(DateUtils.addDays(month.shift(1).startDate, -1))
    )
    // The divider under each field is tinted with the accent colour while the field has focus and
    // with light blue otherwise; the _binding check covers focus changes delivered after the view
    // is torn down.
    binding.etPlan.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
      if (_binding == null) return@OnFocusChangeListener
      if (hasFocus) {
        binding.viewPlanDivider.backgroundTintList = ColorStateList.valueOf(accentColor)
      } else {
        binding.viewPlanDivider.backgroundTintList = ColorStateList.valueOf(underlineColor)
      }
    }
    binding.etResidue.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
      if (_binding == null) return@OnFocusChangeListener
      if (hasFocus) {
        binding.viewResidueDivider.backgroundTintList = ColorStateList.valueOf(accentColor)
      } else {
        binding.viewResidueDivider.backgroundTintList = ColorStateList.valueOf(underlineColor)
      }
    }
    // Tapping anywhere on the row container moves focus into its field, which also retints the
    // divider.
    binding.viewPlan.setOnClickListener {
      binding.etPlan.requestFocus()
    }
    binding.viewResidue.setOnClickListener {
      binding.etResidue.requestFocus()
    }
    binding.btnSave.setOnClickListener {
      when (type) {
        ReportRowDetailActivity.RowType.BUDGET_LIMIT -> presenter.onSave()
        // The row is non-null here only after loadBudget or onBudgetUpdated has set it; saving a
        // tag-only screen before that does nothing.
        ReportRowDetailActivity.RowType.BUDGET_ROW -> row?.let { presenter.onBudgetSelected(it) }
        else -> {}
      }
    }
    (context as? Activity)?.let {
      it.title = buildTitle(type, row)
    }
    // Loading starts only after the listeners and title are set, so callbacks that arrive
    // immediately find the views wired.
    when (type) {
      ReportRowDetailActivity.RowType.BUDGET_LIMIT -> {
        presenter.onPeriodSelected(month)
      }
      ReportRowDetailActivity.RowType.BUDGET_ROW -> {
        if (row != null) {
          presenter.loadBudget(row!!, month)
        } else {
          // A BUDGET_ROW screen needs either a row or a tag; one built with newInstance ends here
          // with an exception.
          if (tag == null) {
            throw Exception("For type BudgetRow must be passed either a row object or a tag id")
          }
          presenter.onCategoryChanged(tag!!, month)
        }
      }
      else -> {}
    }
  }

  override fun showLoadedOperations(sum: Amount<*>) {
    val b = _binding ?: return
    with(b.etPlan) {
      // The listener is cleared before setSum, so a change notice raised by this programmatic
      // update cannot reach the presenter as a user edit.
      setOnSumChangedListener(null)
      setSum(sum.sum)
      setOnSumChangedListener { _, newValue ->
        presenter.onAmountChanged(Decimal(newValue!!))
      }
    }
  }

  /**
   * This sets the residue field to the given sum in the same way as the plan field above.
   */
  override fun showLoadedPlannedOperations(sum: Amount<*>) {
    val b = _binding ?: return
    with(b.etResidue) {
      setOnSumChangedListener(null)
      setSum(sum.sum)
      setOnSumChangedListener { _, newValue ->
        presenter.onLimitChanged(Decimal(newValue!!))
      }
    }
  }

  /**
   * The stored row is what the save button later sends for BUDGET_ROW.
   */
  override fun onBudgetUpdated(row: SmartBudgetVO.BudgetedRow) {
    this.row = row
    (context as? Activity)?.let {
      it.title = buildTitle(type, row)
    }
  }

  override fun onDataLoaded(sums: RowEditVO) {
    // The sums are kept even when the view is gone, and the shortcut click handlers below read
    // them.
    this.sums = sums
    val b = _binding ?: return
    b.tvPlanCurrency.text = sums.sum.instrument.symbol
    with(b.etPlan) {
      setSum(sums.sum.sum)
      setOnSumChangedListener { _, newValue ->
        presenter.onAmountChanged(Decimal(newValue!!))
      }
    }
    b.tvResidueCurrency.text = sums.residue.instrument.symbol
    with(b.etResidue) {
      setSum(sums.residue.sum)
      setOnSumChangedListener { _, newValue ->
        presenter.onLimitChanged(Decimal(newValue!!))
      }
    }
    // When a last-month figure exists, it is shown as a shortcut: a tap copies it into the plan
    // field and reports it to the presenter as the new amount.
    if (sums.lastExpense != null) {
      b.tvLastMonthValue.text = sums.lastExpense!!.format(locale = ZenUtils.getPlatformLocale())
      b.tvLastMonthValue.visibility = View.VISIBLE
      b.tvLastMonthLabel.visibility = View.VISIBLE
      b.tvLastMonthValue.setOnClickListener {
        b.etPlan.setSum(sums.lastExpense!!.sum)
        presenter.onAmountChanged(sums.lastExpense!!.sum)
      }
    } else {
      b.tvLastMonthValue.visibility = View.GONE
      b.tvLastMonthLabel.visibility = View.GONE
    }
    // The average-expense shortcut behaves the same way; when there is no value, both its label
    // and its value are hidden.
    if (sums.averageExpense != null) {
      b.tvAverageValue.text = sums.averageExpense!!.format(locale = ZenUtils.getPlatformLocale())
      b.tvAverageLabel.visibility = View.VISIBLE
      b.tvAverageValue.visibility = View.VISIBLE
      b.tvAverageValue.setOnClickListener {
        b.etPlan.setSum(sums.averageExpense!!.sum)
        presenter.onAmountChanged(sums.averageExpense!!.sum)
      }
    } else {
      b.tvAverageValue.visibility = View.GONE
      b.tvAverageLabel.visibility = View.GONE
    }
    b.etPlan.isEnabled = true
    b.etResidue.isEnabled = true
    // Focusing the plan field applies its accent divider through the focus listener set in
    // onViewCreated.
    b.etPlan.requestFocus()
  }

}
