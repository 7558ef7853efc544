/*
 * Hosts the plan category detail screen as a Compose-backed fragment. onCreate decodes a
 * MonthPeriod and a PlanSummaryRow from the JSON arguments written by newInstance and dismisses if
 * either is missing; otherwise it injects and obtains the details and children view models.
 * DetailsScreen and ChildrenScreen collect each view model's state and send navigation back to the
 * fragment. The PlanCategoryView callbacks and internal helpers turn those events into activity
 * starts, a help dialog or a reminder popup menu. The sheetOpen flag is shared by the children
 * screen and back handling, so one back press can close the sheet before default handling applies.
 */
package ru.dalretra.android.presentation.view.plan.category

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import javax.inject.Provider
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.presentation.subcomponents.PlanCategoryModule
import ru.dalretra.android.presentation.view.plan.PlanActivity
import ru.dalretra.android.presentation.view.plan.help.PlanHelpDialogFragment
import ru.dalretra.android.holders.popup.ReminderMenuHolder
import ru.dalretra.android.presentation.view.theme.ZenBottomSheetLayout
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.presentation.view.transaction.TransactionActivity
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject.Direction
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.plan.PlanRow
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryChildrenViewModel
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewModel
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryView
import domain.plan.format.PlanOperationTemplate
import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography

/**
 * Receives the PlanCategoryView callbacks below; onCreate hands itself, along with its
 * lifecycleScope, to PlanCategoryModule.
 */
class PlanCategoryDetailFragment : BaseZenFragment(), PlanCategoryView {

    /**
     * Read once in onCreate after inject(this), and viewModel keeps the instance it returns;
     * viewModel is lateinit, so reading it before then, or after onCreate dismissed for missing
     * arguments, throws.
     */
    lateinit var viewModelProvider: Provider<PlanCategoryDetailsViewModel>
    lateinit var viewModel: PlanCategoryDetailsViewModel

    /**
     * Same pattern as viewModelProvider, for the children list screen.
     */
    lateinit var childrenViewModelProvider: Provider<PlanCategoryChildrenViewModel>
    lateinit var childrenViewModel: PlanCategoryChildrenViewModel

    /**
     * openPlanActivity reads this with !!, relying on onCreate having decoded it.
     */
    internal var period: MonthPeriod? = null

    /**
     * DetailsScreen replaces this on each composition with a copy carrying the latest title, fact,
     * plan and residue; while it is null the copy is skipped and it stays null.
     */
    internal var summaryRow: PlanSummaryRow? = null

    /**
     * Compose snapshot state, so every write recomposes its readers; isBackHandled also reads and
     * clears it.
     */
    internal var sheetOpen: Boolean by mutableStateOf(false)

    internal fun openPlanActivity(row: PlanSummaryRow) {
        val activity = requireContext()
        PlanActivity.startRowDetails(activity, row, period!!)
    }

    @Composable
    internal fun ChildrenScreen() {
        // collectAsState(null) yields null until the flow emits, and nothing is drawn until then.
        val state by childrenViewModel.state.collectAsState(null)

        state?.let {
            val locale = ZenUtils.getPlatformLocale()
            PlanCategoryChildrenScreen(
                it,
                locale,
                { event ->
                    if (event is PlanCategoryNavigationEvent.BackPressed) {
                        // A back event inside the children list only closes the sheet; event types
                        // other than these two are ignored.
                        sheetOpen = false
                    } else if (event is PlanCategoryNavigationEvent.CategoryRowClicked) {
                        openPlanActivity(event.row)
                    }
                }
            )
        }
    }

    @Composable
    internal fun DetailsScreen() {
        val state by viewModel.state.collectAsState(null)
        // The view state's figures are copied into summaryRow during composition, so the stored
        // row follows the latest emission and keeps its other fields.
        state?.let { viewState ->
            summaryRow = summaryRow?.copy(
                title = viewState.title,
                fact = viewState.fact,
                plan = viewState.plan,
                residue = viewState.residue
            )
            // This sheet state shadows the outer state and starts hidden; it and the coroutine
            // scope are remembered across recompositions and passed to both closures, so sheet
            // content and screen share one sheet.
            val state = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
            val scope = rememberCoroutineScope()
            ZenBottomSheetLayout(
                sheetContent = { PlanCategoryDetailFragmentDetailsScreenClosure(viewState, scope, state, this@PlanCategoryDetailFragment).drawSheetContent(this) },
                bottomSheetState = state,
                content = { PlanCategoryDetailFragmentDetailsScreenClosure2(viewState, scope, state, this@PlanCategoryDetailFragment).drawScreen() }
            )
        }
    }

    override fun showRow(rowId: BudgetRow.RowId, period: MonthPeriod, isBasic: Boolean) {
        val activity = requireContext()
        PlanActivity.startEditBudgetRow(activity, period, rowId, isBasic)
    }

    /**
     * Starts adding a budget row for the given period and basic flag.
     */
    override fun showPeriod(period: MonthPeriod, parentTagId: String, isBasic: Boolean) {
        val activity = requireContext()
        PlanActivity.startAddBudgetRow(activity, period, isBasic)
    }

    /**
     * Builds an edit event prefilled from the template before opening the edit screen.
     */
    override fun showCategories(template: PlanOperationTemplate) {
        val event = EditTransactionFragment.EditEvent().apply {
            // Each template type maps to one direction, with LOAN becoming lend; any other type
            // falls back to outcome.
            direction = when (template.type) {
                MoneyObject.Type.INCOME -> Direction.income
                MoneyObject.Type.OUTCOME -> Direction.outcome
                MoneyObject.Type.DEBT -> Direction.debt
                MoneyObject.Type.LOAN -> Direction.lend
                MoneyObject.Type.TRANSFER -> Direction.transfer
                else -> Direction.outcome
            }
            reminder = Reminder().apply {
                date = template.date.date

                // Accounts are set only when present and amounts only when non-zero, so an empty
                // side keeps the Reminder's own default.
                template.incomeAccount?.let { incomeAccount = it }
                template.outcomeAccount?.let { outcomeAccount = it }
                if (template.income.signum() != 0) income = template.income.value
                if (template.outcome.signum() != 0) outcome = template.outcome.value

                // A tag, when present, becomes a one-element tag set.
                template.tag?.let { tags = hashSetOf(it) }

                // A payee with an id is stored as a merchant id; otherwise its title goes into
                // payee, which is null when there is no payee.
                if (template.payee?.id != null) {
                    merchant = template.payee!!.id
                } else {
                    payee = template.payee?.title
                }
            }
        }
        // Launched through the host activity with request code 7500, so the result goes to the
        // activity's onActivityResult, not this fragment's.
        requireActivity().startActivityForResult(EditActivity.createIntentForEvent(activity, event), 7500)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are the JSON strings written by newInstance; a missing key leaves the value
        // null.
        period = arguments?.getString("period")
            ?.let { Json.decode(MonthPeriod.serializer(), it) }
        summaryRow = arguments?.getString("row")
            ?.let { Json.decode(PlanSummaryRow.serializer(), it) }
        // Without both values the fragment dismisses before injection, so the lateinit view models
        // stay unset.
        if (period == null || summaryRow == null) {
            dismiss()
        } else {
            // A per-fragment subcomponent is built with this fragment's lifecycleScope and view;
            // inject(this) must run first, because the providers read just below are lateinit.
            DalreTra.getAppComponent().createPlanCategoryView(PlanCategoryModule(lifecycleScope, this))
                .inject(this)
            viewModel = viewModelProvider.get()
            childrenViewModel = childrenViewModelProvider.get()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The content is drawn inside ZenTheme by a closure that holds this fragment.
        return ComposeView(requireContext()).apply {
            setContent {
                ZenTheme(content = { PlanCategoryDetailFragmentOnCreateViewClosure1x1x1(this@PlanCategoryDetailFragment).drawContent() })
            }
        }
    }

    override fun openBudget(predictionId: String) {
        // Any failure while building or showing the reminder menu is logged, and the tap does
        // nothing.
        try {
            // The prediction id is wrapped in a ReminderMarker, linked to a popup holder built on
            // the host activity, and then shown.
            val reminderMarker = ReminderMarker(predictionId)
            val holder = ReminderMenuHolder(requireActivity())
            holder.link(reminderMarker)
            holder.show()
        } catch (ex: Exception) {
            Log.e("PlanCategoryDetail", "Failed to open reminder menu", ex)
        }
    }

    /**
     * Same flow as openBudget, keyed by the operation id and logged under its own message.
     */
    override fun openCategory(operationId: String) {
        try {
            val reminderMarker = ReminderMarker(operationId)
            val holder = ReminderMenuHolder(requireActivity())
            holder.link(reminderMarker)
            holder.show()
        } catch (ex: Exception) {
            Log.e("PlanCategoryDetail", "Failed to open operation menu", ex)
        }
    }

    /**
     * Returns true when it consumes the press by closing the sheet: with the sheet open, the first
     * back closes it and the second reaches BaseZenFragment.
     */
    override fun isBackHandled(): Boolean {
        return if (sheetOpen) {
            sheetOpen = false
            true
        } else {
            super.isBackHandled()
        }
    }

    internal fun openPlanOverview() {
        PlanActivity.startModeTuner(requireContext())
    }

    /**
     * Member extension on a String, which is passed to TransactionActivity.createIntent; it can be
     * called only within this fragment's scope.
     */
    internal fun String.openTransaction() {
        val activity = requireContext()
        startActivity(TransactionActivity.createIntent(activity, this))
    }

    /**
     * Shows the help dialog for this row id as a child fragment, tagged with the dialog's class
     * name.
     */
    internal fun PlanRow.Id.openPlanHelp() {
        PlanHelpDialogFragment.newInstance(this)
            .show(childFragmentManager, PlanHelpDialogFragment::class.java.name)
    }

    companion object {
        /**
         * Stores both values as JSON strings under "period" and "row", the keys onCreate reads
         * back; the two must stay in step.
         */
        fun newInstance(period: MonthPeriod, row: PlanSummaryRow): PlanCategoryDetailFragment =
            PlanCategoryDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("period", Json.encode(MonthPeriod.serializer(), period))
                    putString("row", Json.encode(PlanSummaryRow.serializer(), row))
                }
            }
    }
}

/**
 * Draws a single menu row between 16dp spacers; tapping it calls dismiss before
 * onAddOperationClick.
 */
@Composable
internal fun ColumnScope.AddMenu(
    planCanBeFinished: Boolean,
    dismiss: () -> Unit,
    onAddOperationClick: () -> Unit,
    onAddBudgetClick: () -> Unit,
    onFinishPlanClick: () -> Unit
) {
    Spacer(Modifier.height(16.dp))
    MenuItem(
        iconId = R.drawable.ic_cal_today,
        title = stringResource(R.string.planCategoryDetails_addPayment),
        onClick = {
            dismiss()
            onAddOperationClick()
        }
    )
    Spacer(Modifier.height(16.dp))
}

/**
 * A full-width clickable row: a 24dp icon without a content description, followed by the title.
 */
@Composable
private fun MenuItem(
    @DrawableRes iconId: Int,
    title: String,
    onClick: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(iconId),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 12.dp)
                .size(24.dp),
            tint = ZenColor.Icons.icon,
        )
        // weight(1f) lets the title take all the width left after the icon.
        Text(
            text = title,
            modifier = Modifier
                .padding(start = 24.dp, top = 14.dp, bottom = 14.dp)
                .fillMaxWidth()
                .weight(1f),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelSmall
        )
    }
}
