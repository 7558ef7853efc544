/*
 * Screen for editing smart budget settings: the period start day, the calculation method, the
 * limit and the "free money for today" notification options. Settings reach the screen through
 * showSmartBudget, which fills the rows and wires their click handlers. Each choice row opens a
 * bottom dialog or a number picker that only rewrites the row's text or monthStartDay. onPause
 * reads everything back from the views, turns the displayed labels into enum values by their
 * position, and passes a new SmartBudgetSettings to the presenter.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.binding2.SmartBudgetWidgetSettingsBinding
import inject.PresenterProvider
import app.budget.Instrument2
import javax.inject.Inject
import amount.Amount
import ie.NotificationsScheduler
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.SmartBudgetSettingsModule
import ru.dalretra.android.presentation.view.utils.ChoiceBottomDialog
import ru.dalretra.android.presentation.view.utils.NumberPickerDialog
import ru.dalretra.android.presentation.view.utils.OptionsAdapter
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationType
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetSettings
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.isNotZero
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetActions
import ru.dalretra.mobile.presentation.presenter.smartbudget.SmartBudgetView

class SmartBudgetWidgetSettingsFragment : BaseZenFragment(), SmartBudgetView {

    @Inject
    lateinit var presenterProvider: PresenterProvider<SmartBudgetActions>

    private lateinit var presenter: SmartBudgetActions

    private var binding: SmartBudgetWidgetSettingsBinding? = null
    private val requireBinding get() = binding!!
    private var lastSettings: SmartBudgetSettings? = null

    /**
     * Period start day shown in the first row, kept apart from the text so onPause saves the
     * number itself; replaced by each showSmartBudget call and by each picker choice.
     */
    private var monthStartDay: Int = 1

    /**
     * Labels are looked up by enum ordinal in showSmartBudget and mapped back with values()[index]
     * in onPause, so this list's order must match FreeMoneyForTodayNotificationState's declaration
     * order.
     */
    private val freeMoneyForTodayValues: List<String> by lazy {
        listOf(
            requireContext().getString(R.string.notificationSettings_freeMoneyForTodayAlways),
            requireContext().getString(R.string.notificationSettings_freeMoneyForTodayInMorning),
            requireContext().getString(R.string.notificationSettings_freeMoneyForTodayDisabled)
        )
    }
    /**
     * Position must follow FreeMoneyForTodayNotificationType's ordinal order, for the same two-way
     * mapping as above.
     */
    private val freeMoneyForTodayTypeValues: List<String> by lazy {
        listOf(
            requireContext().getString(R.string.smartBudgetSettings_freeForTodayNotificationTypeDay),
            requireContext().getString(R.string.smartBudgetSettings_freeForTodayNotificationTypeMonth)
        )
    }
    /**
     * Position must follow SmartBudgetCalculationMethod's ordinal order: index 0 is cumulative and
     * index 1 is calculated.
     */
    private val methodValues: List<String> by lazy {
        listOf(
            requireContext().getString(R.string.smartBudgetSettings_methodCumulative),
            requireContext().getString(R.string.smartBudgetSettings_methodCalculated)
        )
    }

    /**
     * The current choice is not stored anywhere else, so it is recovered by finding the row's
     * trimmed text in the label list; the result is -1 if no label matches.
     */
    private val freeMoneyForTodayTypeIndex: Int
        get() = freeMoneyForTodayTypeValues.indexOf(
            requireBinding.tvFreeForTodayNotificationsTypeValue.text.trim()
        )

    private val freeMoneyForTodayIndex: Int
        get() = freeMoneyForTodayValues.indexOf(
            requireBinding.tvFreeForTodayNotificationsValue.text.trim()
        )

    private val methodIndex: Int
        get() = methodValues.indexOf(
            requireBinding.tvMethodValue.text.trim()
        )

    /**
     * Injection runs in the constructor, so the presenter exists before any view callback; the
     * module receives this fragment as the view and its lifecycleScope.
     */
    init {
        DalreTra.getAppComponent()
            .createSubscriptionScreen(SmartBudgetSettingsModule(this, lifecycleScope))
            .inject(this)
        presenter = presenterProvider.get() as SmartBudgetActions
    }

    override fun showSmartBudget(settings: SmartBudgetSettings) {
        // Stored before the view check, so the latest settings are kept even when no view is
        // attached yet.
        lastSettings = settings
        val rootView = view ?: return

        monthStartDay = settings.periodStart
        requireBinding.tvPeriodStartValue.text = "$monthStartDay"
        requireBinding.viewPeriodStart.setOnClickListener { showMonthStartPicker() }

        requireBinding.tvMethodValue.text = methodValues[settings.method.ordinal]
        // The index is read at click time from the row text, so the dialog marks the choice made
        // earlier on this screen, not only the one loaded.
        requireBinding.viewMethod.setOnClickListener {
            showMethodOptions(rootView, methodIndex)
        }

        requireBinding.tvFreeForTodayNotificationsValue.text = freeMoneyForTodayValues[settings.freeForTodayNotificationState.ordinal]
        requireBinding.viewFreeForTodayNotifications.setOnClickListener {
            showFreeMoneyForTodayOptions(rootView, freeMoneyForTodayIndex)
        }

        // A zero limit is shown as an empty field, matching onPause, which saves an empty field as
        // zero.
        if (settings.limit.sum.isNotZero()) {
            requireBinding.etLimit.setText(settings.limit.sum.toString())
        } else {
            requireBinding.etLimit.setText("")
        }
        requireBinding.tvLimitCurrency.text = settings.limit.instrument.symbol

        requireBinding.tvFreeForTodayNotificationsTypeValue.text = freeMoneyForTodayTypeValues[settings.freeForTodayNotificationType.ordinal]
        requireBinding.viewFreeForTodayNotificationsType.setOnClickListener {
            showFreeMoneyForTodayTypeOptions(rootView, freeMoneyForTodayTypeIndex)
        }
        // The notification type only matters while notifications are on, so its row is hidden for
        // DISABLED; the state dialog toggles it the same way.
        if (settings.freeForTodayNotificationState == FreeMoneyForTodayNotificationState.DISABLED) {
            requireBinding.viewFreeForTodayNotificationsType.visibility = View.GONE
        } else {
            requireBinding.viewFreeForTodayNotificationsType.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = SmartBudgetWidgetSettingsBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        // Drops the binding with the view; requireBinding throws after this until onCreateView
        // runs again.
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        ZenUtils.hideKeyboard()
    }

    override fun onPause() {
        // Copied into a local so the null check smart-casts it for the rest of the block.
        val lastSettings = lastSettings
        if (lastSettings != null) {
            // Empty text saves as zero, and text that Decimal cannot parse keeps the previous sum;
            // for example "12.5" saves 12.5, "abc" keeps the old sum and "" saves 0. The currency
            // is always taken from the last loaded settings.
            val limit = requireBinding.etLimit.text
                .toString().trim().let { text ->
                    if (text.isNotEmpty()) {
                        try {
                            Decimal(text)
                        } catch (e: NumberFormatException) {
                            lastSettings.limit.sum
                        }
                    } else {
                        Decimal.ZERO
                    }
                }
            presenter.onBudgetLoaded(
                SmartBudgetSettings(
                    periodStart = monthStartDay,
                    freeForTodayNotificationState = FreeMoneyForTodayNotificationState.values()[freeMoneyForTodayIndex],
                    limit = Amount(limit, lastSettings.limit.instrument),
                    freeForTodayNotificationType = FreeMoneyForTodayNotificationType.values()[freeMoneyForTodayTypeIndex],
                    method = SmartBudgetCalculationMethod.values()[methodIndex]
                )
            )
            // Notifications are rescheduled only when the saved state differs from the loaded one,
            // e.g. going from a morning-only setting to disabled; changing only the type does not
            // reschedule.
            context?.let {
                if (lastSettings.freeForTodayNotificationState !=
                    FreeMoneyForTodayNotificationState.values()[freeMoneyForTodayIndex]
                ) {
                    NotificationsScheduler.schedule(it.applicationContext)
                }
            }
        }
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping anywhere on the limit row focuses the field and puts the cursor after the
        // existing text.
        requireBinding.viewLimit.setOnClickListener {
            ZenUtils.showKeyboardOnFocus(requireBinding.etLimit)
            requireBinding.etLimit.setSelection(requireBinding.etLimit.text!!.length)
        }
        presenter.onStart()
    }

    /**
     * The option id equals the label's position, so the same id picks both the label and the
     * matching FreeMoneyForTodayNotificationState.
     */
    private fun showFreeMoneyForTodayOptions(view: View, selectedIndex: Int) {
        ChoiceBottomDialog.create(
            context = view.context,
            title = getString(R.string.notificationSettings_freeMoneyForTodayTitle),
            data = freeMoneyForTodayValues.mapIndexed { index, value -> OptionsAdapter.Option(index, value) },
            selectedId = selectedIndex,
            selectListener = { id ->
                requireBinding.tvFreeForTodayNotificationsValue.text = freeMoneyForTodayValues[id as Int]
                if (FreeMoneyForTodayNotificationState.values()[id] == FreeMoneyForTodayNotificationState.DISABLED) {
                    requireBinding.viewFreeForTodayNotificationsType.visibility = View.GONE
                } else {
                    requireBinding.viewFreeForTodayNotificationsType.visibility = View.VISIBLE
                }
            }
        ).show()
    }

    private fun showFreeMoneyForTodayTypeOptions(view: View, selectedIndex: Int) {
        ChoiceBottomDialog.create(
            context = view.context,
            title = getString(R.string.smartBudgetSettings_freeForTodayNotificationTypeTitle),
            data = freeMoneyForTodayTypeValues.mapIndexed { index, value -> OptionsAdapter.Option(index, value) },
            selectedId = selectedIndex,
            selectListener = { id ->
                requireBinding.tvFreeForTodayNotificationsTypeValue.text = freeMoneyForTodayTypeValues[id as Int]
            }
        ).show()
    }

    private fun showMethodOptions(view: View, selectedIndex: Int) {
        ChoiceBottomDialog.create(
            context = view.context,
            title = getString(R.string.smartBudgetSettings_methodTitle),
            data = methodValues.mapIndexed { index, value -> OptionsAdapter.Option(index, value) },
            selectedId = selectedIndex,
            selectListener = { id ->
                requireBinding.tvMethodValue.text = methodValues[id as Int]
            }
        ).show()
    }

    /**
     * Days are limited to 1..31; a chosen number updates monthStartDay at once, and onPause saves
     * it.
     */
    private fun showMonthStartPicker() {
        NumberPickerDialog.create(
            title = getString(R.string.settings_monthStart),
            message = getString(R.string.settings_monthStartMessage),
            value = monthStartDay,
            range = IntRange(1, 31),
            valueChangeListener = { _, _, number ->
                monthStartDay = number
                requireBinding.tvPeriodStartValue?.text = "$number"
            }
        ).show(childFragmentManager, "NumberPicker")
    }
}
