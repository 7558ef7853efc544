/*
 * Hosts a Compose screen for editing one month's budget plan row or starting a new one, driven by
 * the view model's stream of edit actions. The factory methods store the month, and either a row
 * id with a complete flag or an income flag, in the arguments; onCreate reads them back, injects
 * the view model and starts it in existing-row or new-plan mode. The composed content reacts to
 * the latest action by opening a tag picker fragment, drawing the edit screen or closing. The
 * picked tag returns through the picker listener callbacks. The keyboard input service gets the
 * Activity on attach, and back presses go to the view model until a Dismiss action is seen.
 */
package ru.dalretra.android.presentation.view.plan.edit

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.input.TextInputService
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.PlanEditModule
import ru.dalretra.android.presentation.view.tagpicker.TagPickerDataListener
import ru.dalretra.android.presentation.view.tagpicker.TagPickerFragment
import ru.dalretra.android.presentation.view.theme.KeyboardTextInputService
import ru.dalretra.android.presentation.view.theme.LocalCalculatorInputService
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.presentation.presenter.plan.edit.EditAction
import ru.dalretra.mobile.presentation.presenter.plan.edit.PlanCategoryEditViewModel

class PlanCategoryEditFragment : BaseZenFragment(), TagPickerDataListener {

    /**
     * Filled by the injection in onCreate; get() is called only after that injection.
     */
    @Inject
    lateinit var viewModelProvider: javax.inject.Provider<PlanCategoryEditViewModel>

    /**
     * Assigned in onCreate only once a period is found; the composed content and every listener
     * callback read it.
     */
    lateinit var viewModel: PlanCategoryEditViewModel
    /**
     * Non-null selects initExistingPlan in onCreate; null selects initNewPlan.
     */
    private var rowId: BudgetRow.RowId? = null
    private var period: MonthPeriod? = null
    private var isIncome: Boolean? = null
    private var complete = false
    /**
     * Set when a Dismiss action is composed; isBackHandled reads it to choose between the view
     * model and the base class.
     */
    private var closed = false
    /**
     * One instance serves two roles: it is wrapped as the calculator input service for the
     * composed content and receives the Activity in onAttach and onDetach.
     */
    private val themeController = KeyboardTextInputService()

    companion object {
        // Month and row id are JSON-encoded with their serializers under the keys that onCreate
        // decodes; "isIncome" is not written here.
        fun create(month: MonthPeriod, rowId: BudgetRow.RowId, complete: Boolean): PlanCategoryEditFragment {
            return PlanCategoryEditFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        "period",
                        Json.encode(MonthPeriod.serializer(), month)
                    )
                    putString(
                        "rowId",
                        Json.encode(BudgetRow.RowId.serializer(), rowId)
                    )
                    putBoolean("complete", complete)
                }
            }
        }

        // No "rowId" is written, so onCreate takes the initNewPlan branch.
        fun createIncome(month: MonthPeriod, isIncome: Boolean) =
            PlanCategoryEditFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        "period",
                        Json.encode(MonthPeriod.serializer(), month)
                    )
                    putBoolean("isIncome", isIncome)
                }
            }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        ComposeView(requireContext()).apply {
            setContent {
                ZenTheme {
                    CompositionLocalProvider(
                        LocalCalculatorInputService.provides(TextInputService(themeController))
                    ) {
                        // The flow starts from null, which matches the else branch, so nothing is
                        // drawn before the first action arrives.
                        val state = viewModel.stateFlow.collectAsState(null)
                        when (val editAction = state.value) {
                            is EditAction.PickCategory -> {
                                // Called during composition; the picker is added as a separate
                                // fragment in content_frame rather than drawn in this ComposeView.
                                showCategoryPicker(isIncome = isIncome)
                            }

                            is EditAction.EditBudget -> {
                                EditScreen(editAction)
                            }

                            is EditAction.Dismiss -> {
                                // Set before the back press so that isBackHandled defers to the
                                // base class instead of sending the press back to the view model.
                                closed = true
                                activity?.onBackPressed()
                            }

                            else -> Unit
                        }
                    }
                }
            }
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an Activity context is passed on; any other context leaves the controller without
        // one.
        if (context is Activity) {
            themeController.setActivity(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        period = arguments?.getString("period")?.let {
            Json.decode(MonthPeriod.serializer(), it)
        }
        rowId = arguments?.getString("rowId")
            ?.let { Json.decode(BudgetRow.RowId.serializer(), it) }
        // Bundle.getBoolean returns false for a missing key, so isIncome is null only when there
        // are no arguments.
        isIncome = arguments?.getBoolean("isIncome")
        complete = arguments?.getBoolean("complete") ?: false
        // Without a month, the fragment returns before injection and view model setup.
        if (period == null) {
            dismiss()
            return
        }
        // Injection must come before viewModelProvider.get(); the module receives this fragment's
        // lifecycleScope.
        DalreTra.getAppComponent()
            .createPlanEditView(PlanEditModule(lifecycleScope))
            .inject(this)
        viewModel =
            viewModelProvider.get()
        // Example: create(month, id, true) leads to initExistingPlan with initiallyComplete true,
        // while createIncome(month, true) leads to initNewPlan with isIncomePlan true.
        if (rowId != null) {
            viewModel.initExistingPlan(
                rowId = rowId!!,
                month = period!!,
                initiallyComplete = complete
            )
        } else {
            viewModel.initNewPlan(
                isIncomePlan = isIncome,
                month = period!!
            )
        }
    }

    /**
     * true shows income tags only, false shows outcome tags only, and null shows both.
     */
    private fun showCategoryPicker(isIncome: Boolean?) {
        val tagPickerFragment =
            TagPickerFragment.newInstanceWithSelectedTags(
                false,
                showIncome = isIncome != false,
                showOutcome = isIncome != true
            )
        // The picker gets its listener only once it has started
        tagPickerFragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_START) {
                    tagPickerFragment.setListener(this@PlanCategoryEditFragment)
                }
            }
        })
        // The tag is the class simpleName, which onDataLoaded uses to find this picker again.
        parentFragmentManager.beginTransaction().add(
            R.id.content_frame,
            tagPickerFragment,
            TagPickerFragment::class.simpleName
        ).commit()
    }

    override fun onDataLoaded(tags: List<String>) {
        // Only the first tag is used; first() throws on an empty list, so tags must be non-empty.
        viewModel.onCategoryPicked(tags.first())
        val pickerFragment =
            parentFragmentManager.findFragmentByTag(TagPickerFragment::class.simpleName) ?: return
        // The four animations are enter, exit, pop-enter and pop-exit, in that order.
        parentFragmentManager.beginTransaction().setCustomAnimations(
            R.anim.slide_from_right,
            R.anim.slide_to_left,
            R.anim.slide_from_left,
            R.anim.slide_to_right
        )
            .remove(pickerFragment)
            .commit()
    }

    override fun onDataCleared() {
        // Clearing the picker is handled the same way as a back press.
        viewModel.onBackPressed()
    }

    override fun onDetach() {
        // Drops the Activity reference on detach, the counterpart of onAttach that sets it; a view
        // rebuilt from the back stack keeps it.
        themeController.setActivity(null)
        super.onDetach()
    }

    // Until the screen has been closed, back presses go to the view model
    override fun isBackHandled(): Boolean {
        return if (!closed) {
            viewModel.onBackPressed()
            true
        } else {
            super.isBackHandled()
        }
    }

    /**
     * Each PlanCategoryEditEvent from the screen is forwarded to exactly one view model call, with
     * its value or checked flag where the event carries one.
     */
    @Composable
    private fun EditScreen(state: EditAction.EditBudget) = PlanCategoryEditScreen(
        state,
        onNavigationEvent = {
            when (it) {
                is PlanCategoryEditEvent.OnBackClick -> viewModel.onBackPressed()
                is PlanCategoryEditEvent.OnDismiss -> viewModel.onOriginalPlanClicked()
                is PlanCategoryEditEvent.OnPlanChanged -> viewModel.onPlanChanged(it.value)
                is PlanCategoryEditEvent.OnResidueChanged -> viewModel.onResidueChanged(it.value)
                is PlanCategoryEditEvent.OnRepeatPlanSwitch -> viewModel.onCompleteStateChanged(it.checked)
                is PlanCategoryEditEvent.OnCompletePlanSwitch -> viewModel.onCompletePlanSwitched(it.checked)
                is PlanCategoryEditEvent.OnAmountTap -> viewModel.onSaveClicked()
                is PlanCategoryEditEvent.OnFocusCleared -> viewModel.onResetPlanClicked()
            }
        }
    )

}
