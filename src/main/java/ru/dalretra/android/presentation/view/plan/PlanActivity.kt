/*
 * Hosts the plan screens in one fragment container. The companion's start methods either call a
 * show method directly, when the context is already a PlanActivity, or start a new PlanActivity.
 * That intent carries an Actions value under "action" and JSON-encoded arguments under fixed keys.
 * On first creation onCreate reads the action, a restore method decodes the same keys, and a show
 * method builds the fragment. showFragment adds the first fragment plainly and puts later ones on
 * the back stack, and the top fragment gets each back press before the base class.
 */
package ru.dalretra.android.presentation.view.plan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import activity.host.BaseActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.plan.calendar.PlanCalendarFragment
import ru.dalretra.android.presentation.view.plan.category.PlanCategoryDetailFragment
import ru.dalretra.android.presentation.view.plan.edit.PlanCategoryEditFragment
import ru.dalretra.android.presentation.view.plan.settings.PlanModeTunerFragment
import ru.dalretra.android.presentation.view.plan.unplannedsummary.PlanUnplannedSummaryFragment
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.Json

class PlanActivity : BaseActivity() {
    companion object {
        /**
         * Stored in the intent as a Serializable extra, since Kotlin enums are Serializable, so
         * onCreate reads it back with getSerializable and checks its type.
         */
        private enum class Actions {
            CALENDAR,
            ADD_BUDGET_ROW,
            EDIT_BUDGET_ROW,
            ROW_DETAILS,
            UNPLANNED_DETAILS,
            PLAN_MODE_TUNER,
        }

        /**
         * Always starts a new activity, even from inside a PlanActivity, unlike the add, edit and
         * tuner starters.
         */
        fun startCalendar(context: Context) {
            val intent = Intent(context, PlanActivity::class.java).apply {
                putExtra("action", Actions.CALENDAR)
            }
            context.startActivity(intent)
        }

        /**
         * The row and period travel as JSON strings under "row" and "month"; restoreRowDetails
         * reads the same keys, so renaming one side breaks the other.
         */
        fun startRowDetails(context: Context, row: PlanSummaryRow, period: MonthPeriod) {
            val intent = Intent(context, PlanActivity::class.java).apply {
                putExtra("action", Actions.ROW_DETAILS)
                putExtra("row", Json.encode(PlanSummaryRow.serializer(), row))
                putExtra("month", Json.encode(MonthPeriod.serializer(), period))
            }
            context.startActivity(intent)
        }

        fun startUnplannedDetails(context: Context, month: MonthPeriod, isIncome: Boolean) {
            val intent = Intent(context, PlanActivity::class.java).apply {
                putExtra("action", Actions.UNPLANNED_DETAILS)
                putExtra("month", Json.encode(MonthPeriod.serializer(), month))
                putExtra("isIncome", isIncome)
            }
            context.startActivity(intent)
        }

        /**
         * Inside a PlanActivity the edit screen is pushed onto the current back stack instead of
         * opening another activity; otherwise restoreAddBudgetRow handles the ADD_BUDGET_ROW
         * intent.
         */
        fun startAddBudgetRow(context: Context, period: MonthPeriod, isIncome: Boolean) {
            if (context is PlanActivity) {
                context.showAddBudgetRow(period, isIncome)
            } else {
                val intent = Intent(context, PlanActivity::class.java).apply {
                    putExtra("action", Actions.ADD_BUDGET_ROW)
                    putExtra("month", Json.encode(MonthPeriod.serializer(), period))
                    putExtra("isIncome", isIncome)
                }
                context.startActivity(intent)
            }
        }

        /**
         * Makes the same in-place or new-activity choice as startAddBudgetRow; rowId is JSON under
         * "rowId", and completePlan is a plain Boolean extra.
         */
        fun startEditBudgetRow(
            context: Context,
            period: MonthPeriod,
            rowId: BudgetRow.RowId,
            completePlan: Boolean,
        ) {
            if (context is PlanActivity) {
                context.showEditBudgetRow(period, rowId, completePlan)
            } else {
                val intent = Intent(context, PlanActivity::class.java).apply {
                    putExtra("action", Actions.EDIT_BUDGET_ROW)
                    putExtra("month", Json.encode(MonthPeriod.serializer(), period))
                    putExtra("rowId", Json.encode(BudgetRow.RowId.serializer(), rowId))
                    putExtra("completePlan", completePlan)
                }
                context.startActivity(intent)
            }
        }

        fun startModeTuner(context: Context) {
            if (context is PlanActivity) {
                context.showModeTuner()
            } else {
                val intent = Intent(context, PlanActivity::class.java).apply {
                    putExtra("action", Actions.PLAN_MODE_TUNER)
                }
                context.startActivity(intent)
            }
        }
    }

    internal fun showModeTuner() {
        showFragment(PlanModeTunerFragment())
    }

    internal fun showAddBudgetRow(period: MonthPeriod, isIncome: Boolean) {
        // A new row goes through createIncome with no row id, while showEditBudgetRow uses create
        // with the row id.
        showFragment(PlanCategoryEditFragment.createIncome(period, isIncome))
    }

    internal fun showEditBudgetRow(
        period: MonthPeriod,
        rowId: BudgetRow.RowId,
        completePlan: Boolean,
    ) {
        showFragment(PlanCategoryEditFragment.create(period, rowId, completePlan))
    }

    private fun showCalendar() {
        showFragment(PlanCalendarFragment())
    }

    private fun showRowDetails(period: MonthPeriod, row: PlanSummaryRow) {
        showFragment(PlanCategoryDetailFragment.newInstance(period, row))
    }

    private fun showUnplannedDetails(period: MonthPeriod, isIncome: Boolean) {
        showFragment(PlanUnplannedSummaryFragment.newInstance(period, isIncome))
    }

    /**
     * Each fragment's tag and back-stack entry name is its class name.
     */
    private fun showFragment(fragment: Fragment) {
        // The first fragment is added without animation or a back-stack entry, so no entry exists
        // that would pop the container empty.
        if (supportFragmentManager.fragments.isEmpty()) {
            supportFragmentManager.beginTransaction()
                .add(R.id.content_frame, fragment, fragment.javaClass.name)
                .commit()
        } else {
            // Later fragments replace the current one. setCustomAnimations takes enter, exit,
            // pop-enter and pop-exit in that order, so the new screen slides in from the right and
            // the slide reverses on back.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right)
                .replace(R.id.content_frame, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        }
    }

    override fun popFragmentStack(fragmentManager: FragmentManager): Boolean {
        // The top fragment is the last entry in supportFragmentManager's list. If the list is
        // empty or that entry is not a BaseZenFragment, the ?. chain yields null and the base
        // class handles the press.
        val backStack = supportFragmentManager.fragments.lastOrNull()
        // Returning true consumes the back press without popping anything.
        if ((backStack as? BaseZenFragment)?.isBackHandled == true) return true
        return super.popFragmentStack(fragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout provides the R.id.content_frame container that showFragment uses.
        setContentView(R.layout.empty_activity)
        // After recreation the fragment manager restores its own fragments and back stack, so
        // showing the launch screen again would add a duplicate.
        if (savedInstanceState != null) return

        val actionValue = intent.extras?.getSerializable("action")
        // A missing extra, or one that is not an Actions value, becomes null.
        val action = if (actionValue is Actions) actionValue else null
        when (action) {
            Actions.CALENDAR -> showCalendar()
            Actions.ROW_DETAILS -> restoreRowDetails(intent.extras)
            Actions.UNPLANNED_DETAILS -> restoreUnplannedDetails(intent.extras)
            Actions.ADD_BUDGET_ROW -> restoreAddBudgetRow(intent.extras)
            Actions.EDIT_BUDGET_ROW -> restoreEditBudgetRow(intent.extras)
            Actions.PLAN_MODE_TUNER -> showModeTuner()
            // With no recognized action nothing is shown, and the container stays empty.
            null -> {}
        }
    }

    /**
     * Each restore method decodes the keys written by its matching start method; a null bundle or
     * a missing key gives null.
     */
    private fun restoreRowDetails(bundle: Bundle?) {
        val period = bundle?.getString("month")?.let {
            Json.decode(MonthPeriod.serializer(), it)
        }
        val row = bundle?.getString("row")?.let {
            Json.decode(PlanSummaryRow.serializer(), it)
        }
        // Both values are required, so if either is missing the activity stays empty.
        if (period != null && row != null) {
            showRowDetails(period, row)
        }
    }

    private fun restoreUnplannedDetails(bundle: Bundle?) {
        val period = bundle?.getString("month")?.let {
            Json.decode(MonthPeriod.serializer(), it)
        }
        // Bundle.getBoolean returns false for a missing key, so isIncome is null only when the
        // bundle itself is null, and a missing flag counts as false.
        val isIncome = bundle?.getBoolean("isIncome")
        if (period != null && isIncome != null) {
            showUnplannedDetails(period, isIncome)
        }
    }

    private fun restoreAddBudgetRow(bundle: Bundle?) {
        val period = bundle?.getString("month")?.let {
            Json.decode(MonthPeriod.serializer(), it)
        }
        val isIncome = bundle?.getBoolean("isIncome")
        if (period != null && isIncome != null) {
            showAddBudgetRow(period, isIncome)
        }
    }

    private fun restoreEditBudgetRow(bundle: Bundle?) {
        val period = bundle?.getString("month")?.let {
            Json.decode(MonthPeriod.serializer(), it)
        }
        val rowId = bundle?.getString("rowId")?.let {
            Json.decode(BudgetRow.RowId.serializer(), it)
        }
        // The fallback applies only to a null bundle, since getBoolean already returns false for a
        // missing key; only month and rowId must decode for the edit screen to open.
        val completePlan = bundle?.getBoolean("completePlan") ?: false
        if (period != null && rowId != null) {
            showEditBudgetRow(period, rowId, completePlan)
        }
    }
}
