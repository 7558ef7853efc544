/*
 * Holds the state behind a screen for choosing the plan mode and which kinds of transfers count
 * toward plan incomes and expenses. Each change to the mode flag or the settings map rebuilds the
 * whole view state and emits it to the shared flow behind `state`. `onCreate` emits a first state,
 * then loads the flag and settings from `interactor`. `onBackPressed` writes the current flag and
 * settings back through it.
 */
package ru.dalretra.mobile.presentation.presenter.plan.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingVO
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingsStorage
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapSharedFlow
import ru.dalretra.mobile.presentation.LocalizedStrings

class PlanModeTunerViewModel(
    private val resources: LocalizedStrings,
    private val lifecycleScope: CoroutineScope,
    private val interactor: PlanSettingsStorage,
) {
    /**
     * `replay = 1` hands the latest state to each new collector. The extra buffer lets the
     * non-suspending `tryEmit` calls queue states for slow collectors.
     */
    private val events = MutableSharedFlow<PlanModeTunerViewState>(replay = 1, extraBufferCapacity = 10)
    val state: StateFlow<PlanModeTunerViewState> by lazy { events.wrapSharedFlow() }

    /**
     * Starts as true, so the state emitted before loading shows BALANCE_EXPENSES.
     */
    private var balanceExpensesMode: Boolean = true
    /**
     * Keyed by id, so toggling a setting replaces its entry rather than adding one. The map is
     * empty until `fetchData` fills it.
     */
    private var settingsByType: MutableMap<PlanSettingVO.Id, PlanSettingVO> = HashMap()

    private fun buildState(): PlanModeTunerViewState {
        return PlanModeTunerViewState(
            mode = if (balanceExpensesMode) PlanMode.BALANCE_EXPENSES else PlanMode.INCOMES_EXPENSES,
            sections = buildSections(),
        )
    }

    private fun includeTitle(isIncome: Boolean) = if (isIncome) {
        resources.getString("planSettingsModeTuner_incomesIncludeTitle")
    } else {
        resources.getString("planSettingsModeTuner_outcomesIncludeTitle")
    }

    /**
     * Groups settings by income flag, so there are at most two sections, and none while the map is
     * empty. Captions are recomputed from the id on every build. For example, one income setting
     * and two expense settings give an income section with one row, then an expense section with
     * two rows.
     */
    private fun buildSections(): List<PlanModeTunerViewState.SettingsSection> {
        return settingsByType.values.groupBy { it.id.isIncome }
            .toList()
            .sortedWith(GroupOrderComparator())
            .map { (isIncome, options) ->
                PlanModeTunerViewState.SettingsSection(
                    title = includeTitle(isIncome),
                    settings = options.map { it.copy(caption = titleFor(it.id)) }.sortedWith(SettingOrderComparator()),
                )
            }
    }

    /**
     * The `when` is used as an expression, so it must cover every `PlanSettingVO.Type`. A new type
     * will not compile until it gets a branch here. OPENING_BALANCE uses one caption for both
     * directions.
     */
    private fun titleFor(key: PlanSettingVO.Id): String {
        return when (key.type) {
            PlanSettingVO.Type.OPENING_BALANCE -> resources.getString("planSettingsModeTuner_optionOpeningBalance")
            PlanSettingVO.Type.SAVING_TRANSFERS ->
                if (key.isIncome) {
                    resources.getString("planSettingsModeTuner_optionTransfersFromSavings")
                } else {
                    resources.getString("planSettingsModeTuner_optionTransfersToSavings")
                }
            PlanSettingVO.Type.LOAN_TRANSFERS ->
                if (key.isIncome) {
                    resources.getString("planSettingsModeTuner_optionTransfersFromLoans")
                } else {
                    resources.getString("planSettingsModeTuner_optionTransfersToLoans")
                }
            PlanSettingVO.Type.DEBTS ->
                if (key.isIncome) {
                    resources.getString("planSettingsModeTuner_optionTransfersFromDebts")
                } else {
                    resources.getString("planSettingsModeTuner_optionTransfersToDebts")
                }
            PlanSettingVO.Type.OTHER_TRANSFERS ->
                if (key.isIncome) {
                    resources.getString("planSettingsModeTuner_optionTransfersFromOtherAccounts")
                } else {
                    resources.getString("planSettingsModeTuner_optionTransfersToOtherAccounts")
                }
        }
    }

    private suspend fun fetchData() {
        balanceExpensesMode = interactor.loadPlanSettings()
        // Replaces the whole map, so any toggles made before loading finishes are overwritten.
        settingsByType = interactor.resetPlanSettings().toMutableMap()
        events.tryEmit(buildState())
    }

    fun onBackPressed() {
        lifecycleScope.launch {
            interactor.saveCategoryVisibility(
                balanceExpensesMode,
                settingsByType.values.toSet(),
            )
        }
    }

    fun onCreate() {
        // Emits right away so the screen has a state before the stored settings arrive.
        events.tryEmit(buildState())
        lifecycleScope.launch {
            fetchData()
        }
    }

    fun setSelectedMode(selectedMode: PlanMode) {
        balanceExpensesMode = selectedMode == PlanMode.BALANCE_EXPENSES
        events.tryEmit(buildState())
    }

    fun toggleSetting(setting: PlanSettingVO) {
        // Flips the `included` value of the setting passed in, not the stored one, and stores the
        // result under its id.
        settingsByType[setting.id] = setting.copy(included = !setting.included)
        events.tryEmit(buildState())
    }

    /**
     * Sort incomes first
     */
    private class GroupOrderComparator : Comparator<Pair<Boolean, List<PlanSettingVO>>> {
        override fun compare(
            o1: Pair<Boolean, List<PlanSettingVO>>,
            o2: Pair<Boolean, List<PlanSettingVO>>,
        ): Int {
            // Negating the flags works because false sorts before true. An income group maps to
            // false and comes first.
            return compareValues(!o1.first, !o2.first)
        }
    }

    private class SettingOrderComparator : Comparator<PlanSettingVO> {
        override fun compare(
            o1: PlanSettingVO,
            o2: PlanSettingVO,
        ): Int {
            // Enum values compare by ordinal, so rows follow the declaration order of
            // `PlanSettingVO.Type`.
            return compareValues(o1.id.type, o2.id.type)
        }
    }
}
