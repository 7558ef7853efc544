/*
 * Hosts the plan summary screen in Compose, routes its user events either to a view model or to
 * other activities, and answers the view model's callbacks by opening editors, menus and dialogs.
 * Dagger injection in onCreate supplies the view model provider, so injection must come before any
 * view model use. A few Compose state flags act as one-shot requests between the fragment and the
 * screen, such as closing the bottom sheet, scrolling to top or showing the opening-balance help.
 * Each flag is cleared by the screen callback or effect that consumes it. Page visibility is
 * tracked so the view model is started only while the page is shown and the host's bottom bar is
 * toggled only then.
 */
package ru.dalretra.android.presentation.view.plan.summary

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope


import kotlinx.coroutines.launch

import inject.PresenterProvider

import app.pager.CurrencyGrouper as ScreenVisibilityListener

import domain.plan.format.PlanOperationTemplate

import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.presentation.subcomponents.PlanSummaryModule
import ru.dalretra.android.presentation.view.plan.PlanActivity
import ru.dalretra.android.presentation.view.plan.intro.PlanIntroFragment
import ru.dalretra.android.presentation.view.plan.intro.PlanIntroListener
import ru.dalretra.android.presentation.view.plan.settings.PlanSettingsActivity
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity
import ru.dalretra.android.holders.popup.ReminderMenuHolder
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.presentation.view.transaction.TransactionActivity
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject.Direction
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.toDate
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryView
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewModel
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

class PlanSummaryFragment :
    BaseZenFragment(),
    PlanSummaryView,
    PlanIntroListener,
    ScreenVisibilityListener {
    /**
     * Set from the screen's bottom-sheet callback; while true, back presses are consumed to close
     * the sheet and the host's bottom bar stays hidden.
     */
    private var isBackHandled = false
    /**
     * Compose state, so writing it recomposes the screen; passed to PlanSummaryScreen as
     * closeBottomSheet and reset to false by the sheet-state callback.
     */
    private val sheetVisible = mutableStateOf(false)
    private val scrollToStartRequested = mutableStateOf(false)
    /**
     * Passed to the screen as showOpeningBalanceHelp; set by hideLoading and cleared by the next
     * bottom-sheet state change.
     */
    private val scrollPending = mutableStateOf(false)
    private var isMenuOpen = false
    /**
     * Survives recreation through the saved-state bundle and gates both onStart calls in onResume
     * and any change to the host's bottom bar.
     */
    private var isScreenVisible = false

    internal var _sheetVisible: Boolean
        get() = sheetVisible.value
        set(value) {
            sheetVisible.value = value
        }

    internal var _scrollToStartRequested: Boolean
        get() = scrollToStartRequested.value
        /**
         * The setter is private, so only this fragment can raise or clear the scroll request.
         */
        private set(value) {
            scrollToStartRequested.value = value
        }

    internal var _scrollPending: Boolean
        get() = scrollPending.value
        set(value) {
            scrollPending.value = value
        }

    internal var _isBackHandled: Boolean
        get() = isBackHandled
        set(value) {
            isBackHandled = value

            // Each change re-evaluates whether the host's bottom bar should show, so it tracks the
            // sheet state without any other caller.
            updateMainActivityToolbar()
        }

    internal var _isMenuOpen: Boolean
        get() = isMenuOpen
        set(value) {
            isMenuOpen = value

            // Same toolbar refresh as for the back flag; the bar is hidden while either flag is
            // true.
            updateMainActivityToolbar()
        }

    lateinit var viewModelProvider: PresenterProvider<PlanSummaryViewModel>

    lateinit var viewModel: PlanSummaryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fills viewModelProvider; reading that lateinit property before this call would throw
        // UninitializedPropertyAccessException.
        DalreTra
            .getAppComponent()
            .createPlanSummaryView(
                PlanSummaryModule(lifecycleScope, this),
            ).inject(this)

        viewModel = viewModelProvider.get()

        viewModel.onCreate()

        // A fresh start with no saved state begins as not visible until onPageShown runs.
        isScreenVisible = savedInstanceState?.getBoolean("screenIsVisible") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val container =
            ComposeView(requireContext()).apply {
                setContent {
                    // The screen content is built by a closure object that receives this fragment,
                    // and it is wrapped in the app theme.
                    ZenTheme { PlanSummaryFragmentOnCreateViewClosure1x1x1(this@PlanSummaryFragment).invoke() }
                }
            }

        return container
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)

        // Any visibility change, shown or hidden, requests a scroll back to the top, which
        // ScrollToStartIfNeeded consumes.
        _scrollToStartRequested = true
    }

    override fun onEnabledChanged(enabled: Boolean) {
        if (!enabled) {
            // Disabling the page leaves it by sending a back press to the host activity; enabling
            // does nothing.
            activity?.onBackPressed()
        }
    }

    @Composable
    internal fun Screen(
        state: PlanSummaryViewState,
        scrollState: ScrollState,
    ) {
        PlanSummaryScreen(
            state = state,
            closeBottomSheet = _sheetVisible,
            showOpeningBalanceHelp = _scrollPending,
            locale = ZenUtils.getPlatformLocale(),
            scrollState = scrollState,
            onBottomSheetStateChanged = { isVisible ->
                _isBackHandled = isVisible
                if (_sheetVisible) {
                    // Clears a pending close request once the sheet has reported its new state, so
                    // the next request can fire again.
                    _sheetVisible = false
                }
                if (_scrollPending) {
                    _scrollPending = false
                }
            },
            onNavigationEvent = { event ->
                when (event) {
                    is PlanSummaryEvent.OnSettingsClick -> openPlanActivity()
                    is PlanSummaryEvent.OnDismissClick -> openPlanSettings()
                    is PlanSummaryEvent.OnShareClick -> viewModel.onPreviousPeriodClicked()
                    is PlanSummaryEvent.OnPreviousPeriodClick -> viewModel.onNextPeriodClicked()
                    is PlanSummaryEvent.OnDaySelected -> viewModel.onDayClicked(event.day)
                    is PlanSummaryEvent.OnRefreshSwiped -> viewModel.resetDaySelection()
                    is PlanSummaryEvent.OnSwitchHeaderExpanded ->
                        viewModel.onHeaderExpandToggled(event.header, event.expanded)

                    is PlanSummaryEvent.OnCategoryRowClick -> openPlanRow(event.row, event.period)
                    is PlanSummaryEvent.OnPlanOperationClick -> viewModel.onOperationClicked(event.operation)
                    is PlanSummaryEvent.OnFactOperationClick -> openTransaction(event.operation.id)
                    is PlanSummaryEvent.OnAddToSectionClick ->
                        event.header?.let { viewModel.onHeaderActionClicked(it) }

                    is PlanSummaryEvent.OnRetryClick -> viewModel.onChartLegendClosed()
                    is PlanSummaryEvent.OnSearchClick -> viewModel.onBankConnectionRecommendationClosed()
                    is PlanSummaryEvent.OnExportClick -> openPluginConnection()
                    is PlanSummaryEvent.OnModeSwitch -> viewModel.onHeaderModeChanged(event.mode)
                    is PlanSummaryEvent.OnAddPlanClick -> viewModel.onAddOutcomeClicked()
                    is PlanSummaryEvent.OnAddFactClick -> viewModel.onSafeToSpendClicked()
                    is PlanSummaryEvent.OnBackClick -> viewModel.onOutcomesHeaderClicked()
                    is PlanSummaryEvent.OnCloseClick -> viewModel.onIncomesHeaderClicked()
                    is PlanSummaryEvent.OnNextPeriodClick -> viewModel.onPeriodSettingsClicked()
                    is PlanSummaryEvent.OnFilterClick -> viewModel.onSafeToSpendOpened()
                    is PlanSummaryEvent.OnUnplannedClick -> {
                        // Tracking is split by direction before navigation; both branches then
                        // open the same unplanned-details screen.
                        if (event.isIncome) {
                            viewModel.onIncomeCategoryUnplannedTap()
                        } else {
                            viewModel.onOutcomeCategoryUnplannedTap()
                        }
                        // Requires at least two headers and that the second header's period be a
                        // MonthPeriod; otherwise indexing or the cast throws.
                        val period = state.headers[1].period
                        openPlanPeriod(period as MonthPeriod, event.isIncome)
                    }

                    is PlanSummaryEvent.OnCalendarClick -> viewModel.restoreSafeToSpend()
                    is PlanSummaryEvent.OnTotalClick -> {
                        if (event.isIncome) {
                            viewModel.onFactIncomeAmountTap()
                        } else {
                            viewModel.onFactOutcomeAmountTap()
                        }
                    }

                    is PlanSummaryEvent.OnPlanResidueClick -> {
                        if (event.isIncome) {
                            viewModel.onPlannedIncomeAmountTap()
                        } else {
                            viewModel.onPlannedOutcomeAmountTap()
                        }
                    }

                    is PlanSummaryEvent.OnHelpClick -> viewModel.onBalanceCategoryClicked()
                    is PlanSummaryEvent.OnOpeningBalanceSwitched ->
                        viewModel.onExcludeOpeningBalanceSwitched(event.exclude)
                }
            },
        )
    }

    // Scrolls the screen back to the top once a scroll to start has been requested.
    @Composable
    internal fun ScrollToStartIfNeeded(
        scrollState: ScrollState,
    ) {
        val scope = rememberCoroutineScope()

        // Keyed on the flag, so the effect reruns on each change. Example: the flag becomes true,
        // the scroll launches only if the offset is not 0, the flag is reset to false, and the
        // rerun with false does nothing until the next request.
        LaunchedEffect(_scrollToStartRequested) {
            if (_scrollToStartRequested && scrollState.value != 0) {
                // Launched in a composition-bound scope so the scroll runs outside the effect and
                // is cancelled if the composable leaves.
                scope.launch(block = PlanSummaryFragmentScrollToStartIfNeededClosure1x1(scrollState))
            }
            // Reset even when no scroll was needed, so a later request changes the key again.
            _scrollToStartRequested = false
        }
    }

    override fun showEmptyState() {
        // The intro dialog is shown in the child fragment manager and tagged with its class name.
        PlanIntroFragment().show(childFragmentManager, PlanIntroFragment::class.java.name)
    }

    override fun onPageShown() {
        isScreenVisible = true

        // Visibility is set first so toolbar updates triggered by the view model already apply to
        // this page.
        viewModel.onViewPagerItemClicked()
        viewModel.onStart()
    }

    override fun onPageHidden() {
        if (_isBackHandled) {
            // Leaving the page with the sheet open asks the screen to close it.
            _sheetVisible = true
        }

        isScreenVisible = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Key must match the one read in onCreate.
        outState.putBoolean("screenIsVisible", isScreenVisible)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        if (isScreenVisible) {
            // Resuming restarts the view model only for the page that was on screen, including
            // after recreation from saved state.
            viewModel.onStart()
        }
    }

    override fun hideLoading() {
        // Drives the opening-balance help on the screen through showOpeningBalanceHelp.
        _scrollPending = true
    }

    override fun isBackHandled(): Boolean {
        // An open sheet takes priority over the open menu; the back press only requests the close
        // and is reported as handled.
        if (_isBackHandled) {
            _sheetVisible = true
            return true
        }

        if (_isMenuOpen) {
            // With the menu open, back clears the day selection instead of leaving the screen.
            viewModel.resetDaySelection()
            return true
        }

        return super.isBackHandled()
    }

    override fun showSummary(template: PlanOperationTemplate) {
        val event = EditTransactionFragment.EditEvent()
        // Unlisted template types fall back to an outcome direction.
        event.direction =
            when (template.type) {
                MoneyObject.Type.INCOME -> Direction.income
                MoneyObject.Type.OUTCOME -> Direction.outcome
                MoneyObject.Type.DEBT -> Direction.debt
                MoneyObject.Type.LOAN -> Direction.lend
                MoneyObject.Type.TRANSFER -> Direction.transfer
                else -> Direction.outcome
            }
        val reminder = Reminder()
        reminder.date = template.date.toDate()

        // Accounts are copied only when present, so the reminder keeps its own defaults otherwise.
        template.incomeAccount?.run { reminder.incomeAccount = this }
        template.outcomeAccount?.run { reminder.outcomeAccount = this }
        // Only non-zero amounts are copied; a zero income or outcome leaves that reminder field
        // untouched.
        if (template.income.signum() != 0) {
            reminder.income = template.income.value
        }
        if (template.outcome.signum() != 0) {
            reminder.outcome = template.outcome.value
        }
        template.tag?.run { reminder.tags = setOf(this) }
        // A payee with an id is stored as a merchant reference; otherwise only its title is kept,
        // which is null when there is no payee.
        if (template.payee?.id != null) {
            reminder.merchant = template.payee!!.id
        } else {
            reminder.payee = template.payee?.title
        }
        event.reminder = reminder
        // Started from the activity, so the result with request code 7500 goes to the activity's
        // onActivityResult, not to this fragment.
        requireActivity().startActivityForResult(
            EditActivity.createIntentForEvent(activity, event),
            7500,
        )
    }

    override fun openCategory(predictionId: String) {
        // Any failure while building or showing the reminder menu is logged, and no menu
        // appears.
        try {
            val reminderMarker = ReminderMarker(predictionId)
            val reminderMenuHolder = ReminderMenuHolder(requireActivity())
            reminderMenuHolder.link(reminderMarker)
            reminderMenuHolder.show()
        } catch (e: Exception) {
            Log.e("PlanSummaryFragment", "Could not show reminder menu", e)
        }
    }

    override fun openBudget(operationId: String) {
        try {
            // Same reminder-menu flow as openCategory, linked to the operation id; failures are
            // logged and no menu appears.
            val reminderMarker = ReminderMarker(operationId)
            val reminderMenuHolder = ReminderMenuHolder(requireActivity())
            reminderMenuHolder.link(reminderMarker)
            reminderMenuHolder.show()
        } catch (e: Exception) {
            Log.e("PlanSummaryFragment", "Could not show reminder menu", e)
        }
    }

    override fun showPeriodSummary(
        period: MonthPeriod,
        isIncome: Boolean,
    ) {
        // Opens the add-budget-row flow for the given month and direction.
        PlanActivity.startAddBudgetRow(requireContext(), period, isIncome)
    }

    override fun setPeriod(period: MonthPeriod) {
        Toast.makeText(context, "Not yet implemented", Toast.LENGTH_SHORT).show()
    }

    internal fun openPlanPeriod(
        period: MonthPeriod,
        isIncome: Boolean,
    ) {
        // Called from the unplanned-tap branch of the screen events with the second header's
        // month.
        PlanActivity.startUnplannedDetails(requireContext(), period, isIncome)
    }

    internal fun openPlanRow(
        row: PlanSummaryRow,
        period: Period,
    ) {
        // The cast throws if the row's period is not a MonthPeriod.
        PlanActivity.startRowDetails(requireContext(), row, period as MonthPeriod)
    }

    internal fun openPlanActivity() {
        PlanActivity.startCalendar(requireContext())
    }

    internal fun openPlanSettings() {
        startActivity(
            Intent(requireContext(), PlanSettingsActivity::class.java),
        )
    }

    internal fun openTransaction(transactionId: String) {
        startActivity(
            TransactionActivity.createIntent(requireContext(), transactionId),
        )
    }

    internal fun openPluginConnection() {
        startActivity(
            PluginConnectionActivity.createAddIntent(requireContext(), false),
        )
    }

    private fun updateMainActivityToolbar() {
        // Example: sheet open and menu closed hides the bar; both false shows it again.
        if (_isBackHandled || _isMenuOpen) hideMainActivityToolbar() else showMainActivityToolbar()
    }

    private fun showMainActivityToolbar() {
        // No effect when the page is not visible or the host is not a MainActivity.
        if (isScreenVisible) {
            (activity as? MainActivity)?.setBottomBarVisible(true)
        }
    }

    private fun hideMainActivityToolbar() {
        if (isScreenVisible) {
            (activity as? MainActivity)?.setBottomBarVisible(false)
        }
    }
}
