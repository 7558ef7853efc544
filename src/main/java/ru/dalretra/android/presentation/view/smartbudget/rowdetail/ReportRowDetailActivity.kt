/*
 * Hosts a bottom-sheet flow for showing, editing and adding smart budget report rows by swapping
 * fragments. The companion factories pack an action, a row type, a JSON-encoded month and, for
 * single budget rows, a JSON-encoded row into the intent; onCreate decodes them and onStart shows
 * the matching first fragment once. Fragment callbacks then update action, rowType, month and row
 * before pushing the next fragment, or set a result and finish. The tag picker callbacks link
 * picking a tag to opening the row editor when a budget row is added.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.dalretra.android.presentation.view.BottomSheetActivity
import ru.dalretra.android.presentation.view.tagpicker.TagPickerDataListener
import ru.dalretra.android.presentation.view.tagpicker.TagPickerFragment
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO.BudgetedRow
import ru.dalretra.mobile.domain.period.MonthPeriod
import kotlinx.serialization.json.Json

class ReportRowDetailActivity : BottomSheetActivity(), ReportRowEditFragment.Listener,
    ReportRowDetailFragment.DetailsListener, TagPickerDataListener {

    /**
     * Chooses which fragment onStart shows first.
     */
    enum class Action {
        DETAILS,
        EDIT,
        ADD
    }

    enum class RowType {
        INCOMES,
        EXPENSES,
        BUDGET_LIMIT,
        BUDGET_ROW,
    }

    /**
     * Every factory stores action and type as serializable enums and the month as a JSON string
     * under the keys onCreate reads back; only the row variants add "row", so those intents carry
     * a BudgetedRow for the BUDGET_ROW fragments.
     */
    companion object {

        fun newAddIntent(context: Context, type: RowType, month: MonthPeriod) =
            Intent(context, ReportRowDetailActivity::class.java).apply {
                putExtra("action", Action.ADD)
                putExtra("type", type)
                putExtra("month", Json.encodeToString(MonthPeriod.serializer(), month))
            }

        fun newEditIntent(context: Context, type: RowType, month: MonthPeriod) =
            Intent(context, ReportRowDetailActivity::class.java).apply {
                putExtra("action", Action.EDIT)
                putExtra("type", type)
                putExtra("month", Json.encodeToString(MonthPeriod.serializer(), month))
            }

        fun newRowEditIntent(context: Context, row: BudgetedRow, month: MonthPeriod) =
            Intent(context, ReportRowDetailActivity::class.java).apply {
                putExtra("action", Action.EDIT)
                putExtra("type", RowType.BUDGET_ROW)
                putExtra("row", Json.encodeToString(BudgetedRow.serializer(), row))
                putExtra("month", Json.encodeToString(MonthPeriod.serializer(), month))
            }

        fun newDetailsIntent(context: Context, type: RowType, month: MonthPeriod) =
            Intent(context, ReportRowDetailActivity::class.java).apply {
                putExtra("action", Action.DETAILS)
                putExtra("type", type)
                putExtra("month", Json.encodeToString(MonthPeriod.serializer(), month))
            }

        fun newRowDetailsIntent(context: Context, row: BudgetedRow, month: MonthPeriod) =
            Intent(context, ReportRowDetailActivity::class.java).apply {
                putExtra("action", Action.DETAILS)
                putExtra("type", RowType.BUDGET_ROW)
                putExtra("row", Json.encodeToString(BudgetedRow.serializer(), row))
                putExtra("month", Json.encodeToString(MonthPeriod.serializer(), month))
            }
    }

    /**
     * action, rowType and month are assigned in onCreate, so they are set before onStart reads
     * them.
     */
    private lateinit var action: Action
    private lateinit var rowType: RowType
    private lateinit var month: MonthPeriod
    /**
     * Null unless the intent had a "row" extra or a callback has since set it.
     */
    private var row: BudgetedRow? = null
    /**
     * Set by the tag picker; once set, showAddFragment goes straight to the row editor.
     */
    private var selectedTag: String? = null
    /**
     * True after a restore, so a recreated activity does not add a start fragment on top of the
     * ones the fragment manager brings back.
     */
    private var startFragmentShown = false

    override fun onDataLoaded(tags: List<String>) {
        // The picker opened in showAddFragment is single choice, so the first tag is the chosen
        // one.
        selectedTag = tags.first() as String
        showBudgetRowEditor(selectedTag!!, month)
    }

    override fun onDataCleared() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Switches from details to editing the given row by pushing an edit fragment on top.
     */
    override fun onEditRequested(row: BudgetedRow, month: MonthPeriod) {
        action = Action.EDIT
        rowType = RowType.BUDGET_ROW
        this.month = month
        this.row = row
        showEditFragment(rowType, row, month)
    }

    /**
     * After a row is saved, every detail fragment on the back stack is visited using the entry
     * name as its tag: the one for this budgetId gets the new data, the others are cleared.
     */
    override fun onEditRow(row: BudgetedRow, month: MonthPeriod) {
        action = Action.DETAILS
        this.row = row
        this.month = month
        var hasRowFragment = false

        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            val name = supportFragmentManager.getBackStackEntryAt(i).name
            val rowDetailFragment = supportFragmentManager.findFragmentByTag(name)
            if (rowDetailFragment is ReportRowDetailFragment) {
                if (rowDetailFragment.budgetRowId() == row.budgetId) {
                    rowDetailFragment.setData(RowType.BUDGET_ROW, row, month)
                    hasRowFragment = true
                } else {
                    rowDetailFragment.clearRow(RowType.BUDGET_ROW)
                }
            }
        }
        // Pops back before deciding whether a new details screen is needed.
        ensureFragments()
        if (!hasRowFragment) {
            // No detail fragment for this row was found, so one is pushed.
            openDetails(row, month)
        }
    }

    override fun onLimitEdit() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onClose() {
        setResult(RESULT_OK)
        finish()
    }

    override fun openDetails(row: BudgetedRow, month: MonthPeriod) {
        action = Action.DETAILS
        rowType = RowType.BUDGET_ROW
        this.month = month
        this.row = row
        showDetailsFragment(rowType, row, month)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both enums were stored with putExtra as Serializable, so they are read back the same way
        // and cast.
        action = intent.getSerializableExtra("action") as Action
        rowType = intent.getSerializableExtra("type") as RowType
        month = Json.decodeFromString(MonthPeriod.serializer(), intent.getStringExtra("month")!!)
        startFragmentShown = savedInstanceState != null
        // Only present for intents built by the row factories.
        row = intent.takeIf { it.hasExtra("row") }?.run {
            Json.decodeFromString(BudgetedRow.serializer(), getStringExtra("row")!!)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs only once per activity, and not at all after a restore.
        if (startFragmentShown) return
        startFragmentShown = true
        when (action) {
            // Without animation the start fragment replaces the content instead of being pushed.
            // This runs only on the first onStart, showing the screen for the current action.
            Action.DETAILS -> showDetailsFragment(rowType, row, month, false)
            Action.EDIT -> showEditFragment(rowType, row, month, false)
            Action.ADD -> showAddFragment(rowType, month, false)
        }
    }

    private fun showDetailsFragment(
        type: RowType,
        row: BudgetedRow?,
        month: MonthPeriod,
        animate: Boolean = true,
    ) {
        val fragment: ReportRowDetailFragment
        val tag: String?
        when (type) {
            RowType.BUDGET_ROW -> {
                // A BUDGET_ROW details screen needs a row, so row must not be null here.
                fragment = ReportRowDetailFragment.newInstance(type, row!!, month)
                // The tag includes the row type and, for single rows, the budget id, e.g. budgetId
                // 7 gives the class name followed by "_BUDGET_ROW_7", while INCOMES gives the
                // class name followed by "_INCOMES".
                tag = ReportRowDetailFragment::class.java.name + "_" + type.name + "_" + row.budgetId
            }
            RowType.INCOMES,
            RowType.EXPENSES -> {
                fragment = ReportRowDetailFragment.newInstance(type, month)
                tag = ReportRowDetailFragment::class.java.name + "_" + type.name
            }
            else -> TODO("Details for row type $type not yet implemented")
        }
        if (animate) {
            pushFragment(fragment, tag)
        } else {
            setFragment(fragment, tag)
        }
    }

    private fun showEditFragment(
        type: RowType,
        row: BudgetedRow?,
        month: MonthPeriod,
        animate: Boolean = true,
    ) {
        val fragment: ReportRowEditFragment = when (type) {
            // Editing a single row needs the row; the limit editor only needs the month.
            RowType.BUDGET_ROW -> ReportRowEditFragment.newInstanceForRow(type, row!!, month)
            RowType.BUDGET_LIMIT -> ReportRowEditFragment.newInstance(type, month)
            else -> TODO("Edit for row type $type not yet implemented")
        }
        if (animate) {
            pushFragment(fragment)
        } else {
            setFragment(fragment)
        }
    }

    private fun showAddFragment(type: RowType, month: MonthPeriod, animate: Boolean = true) {
        // Kept in the field so onDataLoaded can open the editor for the same month.
        this.month = month
        when (type) {
            RowType.BUDGET_ROW -> {
                if (selectedTag != null) {
                    showBudgetRowEditor(selectedTag!!, month, animate)
                } else {
                    // Single choice, so onDataLoaded receives one tag.
                    val fragment = TagPickerFragment.newInstanceWithSelectedTags(
                        multipleChoice = false
                    )
                    if (animate) {
                        pushFragment(fragment)
                    } else {
                        setFragment(fragment)
                    }
                }
            }
            else -> TODO("Add for row type ${type} not yet implemented")
        }
    }

    /**
     * Opens the editor for a new budget row under the given tag, pushed by default or set as
     * content when animate is false.
     */
    private fun showBudgetRowEditor(tag: String, month: MonthPeriod, animate: Boolean = true) {
        val fragment = ReportRowEditFragment.newInstanceForTag(
            type = RowType.BUDGET_ROW,
            tagId = tag,
            month = month,
        )
        if (animate) {
            pushFragment(fragment)
        } else {
            setFragment(fragment)
        }
    }

    /**
     * Unwinds the back stack to the tag picker if it is there, and otherwise to the row editor.
     */
    private fun ensureFragments() {
        if (!popFragmentUntil(
                supportFragmentManager,
                TagPickerFragment::class.java.name,
            )) {
            // No tag picker to return to, so fall back to the row editor
            popFragmentUntil(
                supportFragmentManager,
                ReportRowEditFragment::class.java.name,
            )
        }
    }
}
