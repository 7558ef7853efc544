/*
 * Shows a Compose screen summarising unplanned plan rows for one month, for income or for expenses
 * depending on a flag. newInstance puts the month, as JSON, and the flag into the arguments.
 * onCreate decodes them, builds the injection graph with this fragment's lifecycleScope, gets a
 * view model and starts it. onCreateView renders the view model's state and sends screen actions
 * either back to the activity or on to the row details screen.
 */
package ru.dalretra.android.presentation.view.plan.unplannedsummary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import javax.inject.Provider
import javax.inject.Inject
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.PlanUnplannedSummaryModule
import ru.dalretra.android.presentation.view.plan.PlanActivity
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.presentation.presenter.plan.unplannedsummary.PlanUnplannedSummaryViewModel

class PlanUnplannedSummaryFragment : BaseZenFragment() {
    @Inject
    lateinit var viewModelProvider: Provider<PlanUnplannedSummaryViewModel>

    lateinit var viewModel: PlanUnplannedSummaryViewModel
    /**
     * Set only when the arguments decode, and kept so that opening a row can pass the month along.
     */
    private var month: MonthPeriod? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val month = arguments?.getString(MONTH)?.let { json ->
            Json.decode(MonthPeriod.serializer(), json)
        }
        // isIncome is null only when there are no arguments at all, because getBoolean falls back
        // to false for a missing key.
        val isIncome = arguments?.getBoolean(IS_INCOME)
        if (month != null && isIncome != null) {
            this.month = month

            DalreTra.getAppComponent()
                .createUnplannedSummaryView(PlanUnplannedSummaryModule(lifecycleScope))
                .inject(this)
            viewModel = viewModelProvider.get()
            viewModel.onCreate(isIncome, month)
        } else {
            // Without both arguments, the view model is never created and the fragment closes
            // itself.
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ZenTheme {
                    val state by viewModel.state.collectAsState(null)
                    // Nothing is shown until the first screen state arrives
                    state?.let {
                        PlanUnplannedSummaryScreen(
                            state = it,
                            onNavigationEvent = { action -> dispatchAction(action) }
                        )
                    }
                }
            }
        }
    }

    private fun dispatchAction(action: Action) {
        when (action) {
            is Action.Back -> {
                activity?.onBackPressed()
            }
            is Action.OpenPlan -> {
                // Actions come only from a rendered state, and a state exists only after onCreate
                // has set month, so the non-null assertion holds.
                openPlanScreen(action.row, month!!)
            }
        }
    }

    private fun openPlanScreen(row: PlanSummaryRow, month: MonthPeriod) {
        PlanActivity.startRowDetails(requireContext(), row, month)
    }

    companion object {
        fun newInstance(month: MonthPeriod, isIncome: Boolean): PlanUnplannedSummaryFragment {
            return PlanUnplannedSummaryFragment().apply {
                arguments = Bundle().apply {
                    // Encoded with the same serializer that onCreate uses to decode it.
                    val json = Json.encode(MonthPeriod.serializer(), month)
                    putString(MONTH, json)
                    putBoolean(IS_INCOME, isIncome)
                }
            }
        }

        private const val IS_INCOME = "isIncome"
        private const val MONTH = "month"
    }
}
