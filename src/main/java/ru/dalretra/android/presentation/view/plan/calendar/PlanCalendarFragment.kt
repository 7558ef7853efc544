/*
 * Shows the plan calendar as a Compose screen hosted in a fragment. onCreate builds the dependency
 * component, injects the view-model provider and starts the view model. onCreateView then draws
 * the screen from the view model's state flow and passes user gestures back to it. The view model
 * calls back through PlanCalendarView to open reminder menus, the transaction editor and other
 * screens. A nullable, Compose-observed visibility flag is passed to the screen as
 * scrollToStartAnimated and cleared when scrolling ends. onCreate must run before onCreateView,
 * because the content reads viewModel.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import javax.inject.Provider
import javax.inject.Inject
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.presentation.subcomponents.PlanCalendarModule
import ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist.ExpiredReminderMarkerListActivity
import ru.dalretra.android.presentation.view.plan.settings.PlanSettingsActivity
import ru.dalretra.android.holders.popup.ReminderMenuHolder
import ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp.ForecastTransactionHelpFragment
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject.Direction
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.presenter.plan.calendar.PlanCalendarView
import ru.dalretra.mobile.presentation.presenter.plan.calendar.PlanCalendarViewModel

class PlanCalendarFragment : BaseZenFragment(), PlanCalendarView {
    @Inject
    lateinit var viewModelProvider: Provider<PlanCalendarViewModel>
    /**
     * Assigned in onCreate from the provider, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: PlanCalendarViewModel

    /**
     * Kept as Compose state so the screen recomposes when the value changes; null means there is
     * nothing pending to pass as scrollToStartAnimated.
     */
    private val visibilityState = mutableStateOf<Boolean?>(null)
    private var visibility: Boolean? by visibilityState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must finish before viewModelProvider is read on the next line; the module
        // receives the fragment's lifecycleScope and this fragment as the view.
        DalreTra.getAppComponent().createDebtScreen(
            PlanCalendarModule(
                lifecycleScope,
                this,
            ),
        ).inject(this)
        viewModel = viewModelProvider.get()
        viewModel.onCreate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ZenTheme {
                    // The initial null means nothing is drawn until the view model emits its first
                    // state.
                    val state by viewModel.state.collectAsState(initial = null)
                    val localState = state
                    if (localState != null) {
                        // scrollToStartAnimated is read from the delegated property, so each
                        // change made through onVisibilityChanged recomposes the screen with the
                        // new value.
                        planCalendarScreen(
                            state = localState,
                            scrollToStartAnimated = this@PlanCalendarFragment.visibility,
                            locale = ZenUtils.getPlatformLocale(),
                            onDateClick = { viewModel.onDaySelected(it) },
                            onOperationClick = { viewModel.onOperationClicked(it) },
                            onShowExpiredList = ::openExpiredReminders,
                            onShowSettings = ::startSettingsActivity,
                            onPredictionPanelClick = {
                                ForecastTransactionHelpFragment.newInstance(null)
                                    .show(requireActivity().supportFragmentManager, ForecastTransactionHelpFragment::class.java.name)
                            },
                            onClearSelection = { viewModel.clearSelectedDay() },
                            onToCurrentPeriodClick = { viewModel.onBackToCurrentPeriodClicked() },
                            onBackClick = { activity?.onBackPressed() },
                            onCreate = { viewModel.onAddOperationClicked() },
                            onScrollDown = { viewModel.onCalendarScrolledDown() },
                            onScrollUp = { viewModel.onCalendarScrolledUp() },
                            onScrollEnded = {
                                if (this@PlanCalendarFragment.visibility != null) {
                                    // Resetting to null after the scroll ends means a later change
                                    // to true or false reaches the screen as a new value; the null
                                    // check skips writing when nothing is set.
                                    this@PlanCalendarFragment.visibility = null
                                }
                            },
                        )
                    }
                }
            }
        }
    }

    override fun openCategory(operationId: String) {

        try {
            // The marker is built from the id alone, and any exception while building or showing
            // the menu is logged, so a failure shows no menu.
            val mCategoryMarker = ReminderMarker(operationId)
            ReminderMenuHolder(requireActivity()).apply {
                link(mCategoryMarker)
            }.show()
        } catch (e: Exception) {
            Log.e("PlanCalendarFragment", "Could not show reminder menu", e)
        }
    }

    /**
     * Builds the same reminder menu as openCategory, with the marker made from predictionId, and
     * logs failures in the same way.
     */
    override fun openAccount(predictionId: String) {
        try {
            val reminder = ReminderMarker(predictionId)
            ReminderMenuHolder(requireActivity()).apply {
                link(reminder)
            }.show()
        } catch (e: Exception) {
            Log.e("PlanCalendarFragment", "Could not show reminder menu", e)
        }
    }

    private fun startSettingsActivity() {
        startActivity(Intent(requireContext(), PlanSettingsActivity::class.java))
    }

    /**
     * Reports the screen as not visible, so visibility becomes false and the screen receives false
     * until a scroll end clears it.
     */
    override fun onReadyForDisplay() = onVisibilityChanged(false)

    override fun showTransactions(date: PlatformDate, type: MoneyObject.Type) {
        val event = EditTransactionFragment.EditEvent()
        // Any type other than the four listed falls back to the outcome direction.
        event.direction = when (type) {
            MoneyObject.Type.INCOME -> Direction.income
            MoneyObject.Type.OUTCOME -> Direction.outcome
            MoneyObject.Type.DEBT -> Direction.debt
            MoneyObject.Type.TRANSFER -> Direction.transfer
            else -> Direction.outcome
        }
        // The reminder carries only the chosen date, so the editor opens with that day filled in.
        val reminder = Reminder()
        reminder.date = date.date
        event.setReminder(reminder)
        val intent = EditActivity.createIntentForEvent(activity, event)
        // Started through the activity rather than the fragment, so the result with request code
        // 7500 goes to the hosting activity's onActivityResult.
        requireActivity().startActivityForResult(intent, 7500)
    }

    fun openExpiredReminders() {
        startActivity(Intent(requireContext(), ExpiredReminderMarkerListActivity::class.java))
    }

    /**
     * Any call stores a non-null value, which stays set until the screen reports that scrolling
     * has ended.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        visibility = isVisible
    }
}
