/*
 * Keeps the plan settings screen's values in nullable fields, fills them from the interactor and
 * publishes a rebuilt PlanSettingsViewState after every change. onCreate emits a state at once and
 * then loads data in lifecycleScope. onStart loads again only after onEditingFinished has set the
 * reload flag. onMonthStartChanged and onFlagChanged update one field and emit again, while
 * onBackPressed writes the four values back through the interactor. Each row's id is its lowercase
 * SettingType name, which the click handlers match to choose the field or route.
 */
package ru.dalretra.mobile.presentation.presenter.plan.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingsData
import ru.dalretra.mobile.platform.wrapSharedFlow
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsViewState.SettingRow

class PlanSettingsViewModel(
    private val resources: LocalizedStrings,
    private val lifecycleScope: CoroutineScope,
    private val interactor: PlanSettingsData,
    private val router: PlanSettingsView
) {
    /**
     * Each value stays null until fetchData or a user edit sets it. A null value gets no row and
     * is passed to savePlanSettings as null.
     */
    private var monthStart: Int? = null
    private var forecastEnabled: Boolean? = null
    private var repeatEnabled: Boolean? = null
    private var openingBalanceEnabled: Boolean? = null

    // Set when editing is finished, so the next onStart reloads the settings
    private var reloadOnStart = false

    /**
     * replay = 1 hands a new collector the latest state. The extra buffer lets tryEmit from these
     * non-suspending callbacks store up to ten pending states without waiting for slow collectors.
     */
    private val stateFlow = MutableSharedFlow<PlanSettingsViewState>(
        replay = 1,
        extraBufferCapacity = 10
    )
    val state by lazy { stateFlow.wrapSharedFlow() }

    fun onCreate() {
        // Emitting before the load gives the screen a title and mode at once. With every value
        // still null, the sections list is empty and the mode is BALANCE_EXPENSES.
        stateFlow.tryEmit(buildState())
        lifecycleScope.launch { fetchData() }
    }

    fun onStart() {
        if (reloadOnStart) {
            reloadOnStart = false
            lifecycleScope.launch { fetchData() }
        }
    }

    fun onBackPressed() {
        // Saves whatever the fields hold at this moment, including nulls if the load has not yet
        // finished.
        lifecycleScope.launch {
            interactor.savePlanSettings(
                monthStart,
                forecastEnabled,
                repeatEnabled,
                openingBalanceEnabled
            )
        }
    }

    fun onMonthStartChanged(day: Int) {
        monthStart = day
        stateFlow.tryEmit(buildState())
    }

    fun onEditingFinished() {
        router.onDoneClicked()
        reloadOnStart = true
    }

    fun onFlagChanged(setting: SettingRow.Flag) {
        when (setting.id) {
            // The row carries the value it displayed, so the stored flag is its inverse: tapping a
            // row that showed true stores false.
            SettingType.FORECAST.name.lowercase() -> forecastEnabled = !setting.value
            SettingType.REPEAT.name.lowercase() -> repeatEnabled = !setting.value
            SettingType.OPENING_BALANCE.name.lowercase() -> openingBalanceEnabled = !setting.value

            else -> TODO("Unknown setting ${setting.id}")
        }
        stateFlow.tryEmit(buildState())
    }

    fun onValueClicked(setting: SettingRow.Value) {
        when (setting.id) {
            // The row's text came from monthStart.toString() in toRow, so toInt recovers the day
            // number, e.g. "15" becomes 15.
            SettingType.MONTH_START.name.lowercase() -> router.onModeSelected(setting.value.toInt())
            else -> TODO("Unknown setting ${setting.id}")
        }
    }

    private suspend fun fetchData() {
        // The reload runs first, so the getters below read after it. The state is emitted once,
        // after all four fields are set.
        interactor.reloadPlanSettings()
        monthStart = interactor.getStartDay()
        forecastEnabled = interactor.isForecastEnabled()
        repeatEnabled = interactor.getShowFuture()
        openingBalanceEnabled = interactor.getShowPast()
        stateFlow.tryEmit(buildState())
    }

    /**
     * Booleans become toggle rows that can carry a description, and any other value becomes a text
     * row. For example, a monthStart of 15 gives a Value row whose value is "15".
     */
    private fun toRow(settingType: SettingType, caption: String, description: String?, value: Any): SettingRow {
        return if (value is Boolean) {
            SettingRow.Flag(
                id = settingType.name.lowercase(),
                caption = caption,
                description = description,
                value = value
            )
        } else {
            SettingRow.Value(
                id = settingType.name.lowercase(),
                caption = caption,
                value = value.toString()
            )
        }
    }

    private fun captionFor(settingType: SettingType): String = when (settingType) {
        SettingType.MONTH_START -> resources.getString("planSettings_monthStart")
        SettingType.FORECAST -> resources.getString("planSettings_forecastEnabled")
        SettingType.REPEAT -> resources.getString("planSettings_repeatEnabled")
        SettingType.OPENING_BALANCE -> resources.getString("planSettings_openingBalanceEnabled")
    }

    private fun descriptionFor(settingType: SettingType): String? = when (settingType) {
        SettingType.OPENING_BALANCE -> if (openingBalanceEnabled == true) {
            resources.getString("planSettings_openingBalanceEnabledDescription")
        } else {
            resources.getString("planSettings_openingBalanceDisabledDescription")
        }

        else -> null
    }

    /**
     * Walks settingGroups in order. A setting whose value is null yields no row, and a group left
     * with no rows yields no section, so before loading the month-start group is dropped.
     */
    private fun buildSections() = settingGroups.mapNotNull { group ->
        group.mapNotNull { settingType ->
            val value: Any = when (settingType) {
                SettingType.MONTH_START -> monthStart
                SettingType.FORECAST -> forecastEnabled
                SettingType.REPEAT -> repeatEnabled
                SettingType.OPENING_BALANCE -> openingBalanceEnabled
            } ?: return@mapNotNull null
            return@mapNotNull toRow(settingType, captionFor(settingType), descriptionFor(settingType), value)
        }.takeIf { it.isNotEmpty() }?.let { PlanSettingsViewState.SettingsSection(it) }
    }

    /**
     * The mode is INCOMES_EXPENSES only when openingBalanceEnabled is false. Null counts as
     * BALANCE_EXPENSES.
     */
    private fun buildState() = PlanSettingsViewState(
        title = resources.getString("planSettings_title"),
        planMode = if (openingBalanceEnabled != false) PlanMode.BALANCE_EXPENSES else PlanMode.INCOMES_EXPENSES,
        settings = buildSections()
    )

    private enum class SettingType {
        MONTH_START,
        FORECAST,
        REPEAT,
        OPENING_BALANCE
    }

    companion object {
        /**
         * Each inner list becomes at most one section, and the sections keep this order.
         */
        private val settingGroups = listOf(
            listOf(SettingType.MONTH_START),
            listOf(
                SettingType.FORECAST,
                SettingType.REPEAT,
            )
        )
    }
}
