/*
 * Drives a screen that edits one budget category's plan for a month. It keeps the plan, residue
 * and fact amounts in mutable fields and publishes every change as an EditAction through a
 * replaying shared flow. A session starts with initNewPlan, which shows a category picker, or with
 * initExistingPlan; month must be set by one of them before any state is built. User edits adjust
 * plan and residue locally, while fetching and saving go through the interactor, whose fields are
 * reread after each updatePlanEnabled call. The PlanEditListener callbacks refresh the screen
 * after a save or dismiss it.
 */
package ru.dalretra.mobile.presentation.presenter.plan.edit

import amount.Amount
import app.budget.Instrument2 as Instrument
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plan.edit.PlanEditInteractor
import ru.dalretra.mobile.domain.interactor.plan.edit.PlanEditListener
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.DateFormatter
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.format
import ru.dalretra.mobile.platform.wrapSharedFlow
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.ProgressAnimator

class PlanCategoryEditViewModel(
    private val resources: LocalizedStrings,
    private val lifecycleScope: CoroutineScope,
    private val interactor: PlanEditInteractor
) : PlanEditListener {
    /**
     * Null while the category picker is shown; buildState returns PickCategory until a row is set.
     */
    private var row: BudgetRow.RowId? = null
    private var month: MonthPeriod? = null
    /**
     * Set only for an existing plan, so it tells editing apart from creating; this changes back
     * navigation and whether the plan can be completed.
     */
    private var originalRow: BudgetRow.RowId? = null
    private var initiallyComplete = false
    private var completePlanOn = false
    private var allowsIncome = false
    private var allowsExpense = false
    /**
     * basePlan is shown as the plan, plan as the residue and defaultPlan as the fact; fetchData
     * fills all three from the interactor.
     */
    private var basePlan: Amount<Instrument.Data>? = null
    private var defaultPlan: Amount<Instrument.Data>? = null
    private var plan: Amount<Instrument.Data>? = null
    /**
     * Sign flag used for the complete-plan caption; it is not recomputed on every fetch (see
     * onCompletePlanSwitched).
     */
    private var isNegative = false

    /**
     * One replayed value lets stateFlow expose the latest state, and the extra buffer gives
     * tryEmit room for up to ten values before it fails.
     */
    private val stateEvents = MutableSharedFlow<EditAction>(replay = 1, extraBufferCapacity = 10)
    private val stateLazy = lazy { stateEvents.wrapSharedFlow() }
    val stateFlow: StateFlow<EditAction> by stateLazy

    /**
     * Changes only the isLoading flag of an EditBudget state; other states, or a flag that already
     * matches, emit nothing.
     */
    private val progressAnimator = ProgressAnimator(lifecycleScope, object : ProgressAnimator.Listener {
        override fun onHide() {
            (stateFlow.value as? EditAction.EditBudget)?.let {
                if (it.isLoading) {
                    stateEvents.tryEmit(it.copy(isLoading = false))
                }
            }
        }

        override fun onShow() {
            (stateFlow.value as? EditAction.EditBudget)?.let {
                if (!it.isLoading) {
                    stateEvents.tryEmit(it.copy(isLoading = true))
                }
            }
        }
    })

    /**
     * Does nothing until a month is set. The direction flag is passed only when exactly one
     * direction is allowed: initNewPlan(true, m) gives true, and initNewPlan(null, m) gives null.
     * A null row from the interactor dismisses the screen with true.
     */
    fun onCategoryPicked(id: String) {
        val currentMonth = month ?: return
        lifecycleScope.launch {
            row = interactor.updatePlanNote(
                id,
                currentMonth,
                if (allowsIncome != allowsExpense) allowsIncome else null
            )
            if (row != null) {
                stateEvents.tryEmit(buildState())
                // The state is emitted first so the screen leaves the picker before the data
                // arrives; fetchData then emits again with the fetched amounts.
                fetchData()
            } else {
                stateEvents.tryEmit(EditAction.Dismiss(true))
            }
        }
    }

    fun initNewPlan(isIncomePlan: Boolean?, month: MonthPeriod) {
        originalRow = null
        row = null
        this.month = month
        initiallyComplete = false
        completePlanOn = false
        // Null allows both directions, true allows only income, false only expense.
        allowsIncome = isIncomePlan != false
        allowsExpense = isIncomePlan != true
        stateEvents.tryEmit(buildState())
    }

    fun initExistingPlan(rowId: BudgetRow.RowId, month: MonthPeriod, initiallyComplete: Boolean) {
        originalRow = rowId
        row = rowId
        this.month = month
        this.initiallyComplete = initiallyComplete
        completePlanOn = initiallyComplete
        // This first state carries whatever amounts the fields still hold; fetchData replaces them
        // afterwards.
        stateEvents.tryEmit(buildState())
        lifecycleScope.launch {
            fetchData(true)
        }
    }

    fun onResetPlanClicked() {
        if (completePlanOn) {
            completePlanOn = false
        }
        // The plan goes back to the fact value and the residue to zero, keeping the residue's
        // instrument.
        basePlan = defaultPlan
        plan = plan?.copy(sum = Decimal.ZERO)
        isNegative = false
        stateEvents.tryEmit(buildState())
    }

    fun onOriginalPlanClicked() {
        // Restores the complete switch and rereads the stored amounts from the interactor, so
        // local edits are dropped.
        completePlanOn = initiallyComplete
        lifecycleScope.launch {
            fetchData(true)
        }
    }

    fun onPlanChanged(plan: Decimal) {
        // Ignored until fetchData has filled both basePlan and plan.
        val basePlan = basePlan ?: return
        val currentPlan = this.plan ?: return
        // Any manual edit turns the complete switch off.
        if (completePlanOn) {
            completePlanOn = false
        }
        // the residue moves by the same amount as the plan
        this.plan = currentPlan.copy(sum = currentPlan.sum + plan - basePlan.sum)
        this.basePlan = basePlan.copy(sum = plan)
        isNegative = this.plan?.run { signum() < 0 } ?: false
        stateEvents.tryEmit(buildState())
    }

    fun onCompleteStateChanged(complete: Boolean) {
    }

    fun onResidueChanged(residue: Decimal) {
        val basePlan = basePlan ?: return
        val currentPlan = plan ?: return
        if (completePlanOn) {
            completePlanOn = false
        }
        // Inverse of onPlanChanged: the plan moves by the change in residue. Example: plan 1000
        // and residue 300, then a new residue of 100 gives plan 1000 + 100 − 300 = 800.
        this.basePlan = basePlan.copy(sum = basePlan.sum + residue - currentPlan.sum)
        this.plan = currentPlan.copy(sum = residue)
        isNegative = residue.signum() < 0
        stateEvents.tryEmit(buildState())
    }

    /**
     * Saves basePlan's sum, which is the plan amount, and runs the progress animator around the
     * suspend call; refreshed values come through onPlanSaved.
     */
    fun onSaveClicked() {
        val currentRow = row ?: return
        val month = month ?: return
        val plan = basePlan ?: return
        lifecycleScope.launch {
            progressAnimator.start()
            interactor.updatePlanAmount(currentRow, month, plan.sum)
            progressAnimator.stop()
        }
    }

    /**
     * Rereads the amounts after a save and recomputes the residue sign.
     */
    override fun onPlanSaved() {
        lifecycleScope.launch {
            fetchData(true)
        }
    }

    /**
     * Closes the screen and passes the recurring flag as the Dismiss value.
     */
    override fun onPlanRecurringChanged(isRecurring: Boolean) {
        stateEvents.tryEmit(EditAction.Dismiss(isRecurring))
    }

    /**
     * From the picker, or from an existing plan, back closes the screen. For a new plan shown in
     * the editor it clears row, so buildState returns to the picker. Any other state, such as
     * Dismiss, is ignored.
     */
    fun onBackPressed() {
        stateFlow.value.let {
            when {
                it is EditAction.PickCategory -> stateEvents.tryEmit(EditAction.Dismiss(false))
                it is EditAction.EditBudget -> if (originalRow != null) {
                    stateEvents.tryEmit(EditAction.Dismiss(false))
                } else {
                    row = null
                    stateEvents.tryEmit(buildState())
                }
            }
        }
    }

    /**
     * Needs both row and month. The complete switch is sent to the interactor first, then
     * endDateField, startDateField and titleField are read into basePlan, plan and defaultPlan
     * after that call returns. The sign flag is recomputed only when checkResidue is true.
     */
    private suspend fun fetchData(checkResidue: Boolean = false) {
        val rowId = row ?: return
        val month = month ?: return
        interactor.updatePlanEnabled(rowId, month, completePlanOn)
        basePlan = interactor.endDateField
        plan = interactor.startDateField
        defaultPlan = interactor.titleField
        if (checkResidue) {
            isNegative = plan?.run { signum() < 0 } ?: false
        }
        stateEvents.tryEmit(buildState())
    }

    /**
     * Turning the switch on fetches without recomputing isNegative, so the complete caption keeps
     * its earlier sign; turning it off recomputes it.
     */
    fun onCompletePlanSwitched(checked: Boolean) {
        completePlanOn = checked
        lifecycleScope.launch {
            fetchData(!checked)
        }
    }

    private fun buildState(): EditAction {
        // Throws IllegalArgumentException if neither init method has set month.
        val month = requireNotNull(this.month)
        val rowId = row ?: return EditAction.PickCategory(
            allowsIncome,
            allowsExpense
        )

        // Inside run, isIncome and type refer to the RowId's own properties.
        return rowId.run {
            val currentPlan = plan
            val isResidueNegative = currentPlan?.run { signum() < 0 } ?: false
            // commentField serves as the original plan. It is shown only when it differs from
            // basePlan, and canCompletePlan needs it to be positive, together with an existing row
            // that was not initially complete.
            val comment = interactor.commentField
            // The complete caption uses the stored isNegative, while the residue caption, hint and
            // description use the sign of the current residue.
            EditAction.EditBudget(
                this,
                month,
                isIncome,
                when {
                    // A transfer row with no account and a tag row with no tag get fixed localized
                    // titles instead of the interactor's title.
                    type is BudgetRow.Type.Transfer && type.accountId == null ->
                        resources.getString("budget_fee")
                    type is BudgetRow.Type.Tag && type.tagId == null ->
                        resources.getString("tag_withoutTag")
                    else -> interactor.planTitle.orEmpty()
                },
                basePlan,
                planCaption = buildPlanCaption(),
                originalPlan = comment?.takeIf { it != basePlan },
                originalIsForecast = interactor.isRecurring,
                fact = defaultPlan,
                factCaption = buildPeriodCaption(month, isIncome),
                residue = currentPlan,
                residueCaption = buildResidueCaption(month, isResidueNegative, isIncome),
                canBeRepeated = false,
                repeat = false,
                repeatCaption = resources.getString("planCategoryEdit_repeatEveryMonth"),
                canCompletePlan = originalRow != null && initiallyComplete.not() && comment != null && comment.signum() > 0,
                completePlan = completePlanOn,
                completePlanCaption = buildCompleteLabel(isNegative, isIncome),
                hint = buildPlanWarningText(completePlanOn, isResidueNegative, isIncome),
                completePlanDescription = buildCompleteWarning(initiallyComplete, isResidueNegative, isIncome)
            )
        }
    }

    /**
     * Lowercases the first character, so "Plan" becomes "plan"; an empty caption is returned as it
     * is.
     */
    private fun buildPlanCaption(): String {
        return resources.getString("planCategoryEdit_planCaption").let { caption ->
            caption.takeIf { it.isNotEmpty() }?.let {
                buildString {
                    append(
                        it[0].isUpperCase().let { upper ->
                            if (upper) it[0].lowercase()
                            else it[0].toString()
                        }
                    )
                    append(it.substring(1))
                }
            } ?: caption
        }
    }

    /**
     * A negative residue picks the income or expense excess text; otherwise the caption names the
     * period's end date, formatted as "d MMMM". The first letter is lowercased as in
     * buildPlanCaption, and an empty string yields "".
     */
    private fun buildResidueCaption(period: Period, isNegative: Boolean, isIncome: Boolean): String {
        return (
            if (isNegative) {
                if (isIncome) {
                    resources.getString("planCategoryEdit_excessCaptionIncome")
                } else {
                    resources.getString("planCategoryEdit_excessCaptionOutcome")
                }
            } else {
                resources.getString(
                    "planCategoryEdit_residueTillCaption",
                    DateFormatter("d MMMM").format(period.interval.end)
                )
            }
            ).let {
            it.takeIf { it.isNotEmpty() }?.let {
                buildString {
                    append(
                        it[0].isUpperCase().let { upper ->
                            if (upper) it[0].lowercase()
                            else it[0].toString()
                        }
                    )
                    append(it.substring(1))
                }
            }
        } ?: ""
    }

    /**
     * Sign and direction together select one of four keys, so negative income and negative expense
     * each get their own text.
     */
    private fun buildCompleteLabel(isNegative: Boolean, isIncome: Boolean): String {
        return when {
            isNegative && isIncome -> resources.getString("planCategoryDetails_completeIncomesNegative")
            isNegative -> resources.getString("planCategoryDetails_completeExpensesNegative")
            isIncome -> resources.getString("planCategoryDetails_completeIncomes")
            else -> resources.getString("planCategoryDetails_completeExpenses")
        }
    }

    private fun buildCompleteWarning(initiallyComplete: Boolean, isNegative: Boolean, isIncome: Boolean): String {
        return when {
            // There is no warning unless the plan was complete when the editor opened.
            !initiallyComplete -> ""
            isNegative && isIncome -> resources.getString("planCategoryEdit_completeIncomesWarningNegative")
            isNegative -> resources.getString("planCategoryEdit_completeExpensesWarningNegative")
            isIncome -> resources.getString("planCategoryEdit_completeIncomesWarning")
            else -> resources.getString("planCategoryEdit_completeExpensesWarning")
        }
    }

    private fun buildPeriodCaption(month: MonthPeriod, isIncomePlan: Boolean): String {
        val monthCaption =
            if (month.day == 1) {
                resources.getString(
                    "month_in_" + (month.month - 1)
                )
            } else {
                resources.getString(
                    "period_from",
                    month.startDate.format("d MMMM")
                )
            }
        return if (isIncomePlan) {
            resources.getString("planCategoryEdit_factIncomeCaption", monthCaption)
        } else {
            resources.getString("planCategoryEdit_factExpenseCaption", monthCaption)
        }
    }

    private fun buildPlanWarningText(
        isInPlan: Boolean,
        isNegative: Boolean,
        isIncome: Boolean
    ): String {
        return ""
    }
}
