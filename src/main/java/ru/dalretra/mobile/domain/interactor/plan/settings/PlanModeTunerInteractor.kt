/*
 * Persists plan report settings to ReportPreferences and rebuilds them from it, with every
 * preference access running on backgroundContext. Saving turns PlanSettingVO items into a set of
 * PlanSetting values plus an optional balance mode. Resetting maps the stored set back onto the
 * nine ids in defaultSettings. The stored set holds INCLUDE_OPENING_BALANCE when the opening
 * balance is included, and an EXCLUDE_ value when that transfer group is hidden.
 */
package ru.dalretra.mobile.domain.interactor.plan.settings

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.service.plan.PlanSetting
import kotlin.coroutines.CoroutineContext

/**
 * Interactor for managing plan settings.
 */
class PlanModeTunerInteractor(
    private val reportPreferences: ReportPreferences,
    private val backgroundContext: CoroutineContext,
) : PlanSettingsStorage {

    override suspend fun saveCategoryVisibility(
        isInBalanceMode: Boolean,
        settings: Set<PlanSettingVO>,
    ) {
        withContext(backgroundContext) {
            // mode stays null when the stored flag already equals isInBalanceMode, so a
            // SmartBudgetBalanceMode is passed only on a change; for example, stored true and
            // requested true gives null.
            val mode = // if already accurate - skip
                if (reportPreferences.isOpeningBalanceIncluded() == isInBalanceMode) {
                    null
                } else {
                    if (isInBalanceMode) {
                        SmartBudgetBalanceMode.BALANCE
                    } else {
                        SmartBudgetBalanceMode.EXCLUDE_OPENING_BALANCE
                    }
                }
            // The polarity differs by setting: the opening balance is kept when included, and each
            // transfer setting is kept when excluded. For example, an included opening balance and
            // hidden outgoing loan transfers give {INCLUDE_OPENING_BALANCE,
            // EXCLUDE_TRANSFER_TO_LOANS}. toSet drops duplicates.
            val excludedCategories = settings.mapNotNull {
                val planSetting = it.id.toPlanSetting()
                when {
                    planSetting == PlanSetting.INCLUDE_OPENING_BALANCE && it.included -> planSetting
                    planSetting != PlanSetting.INCLUDE_OPENING_BALANCE && !it.included -> planSetting
                    else -> null
                }
            }.toSet()
            reportPreferences.saveReportPreferences(
                budgetExceptionPolicy = mode,
                currentPlanSettings = excludedCategories,
            )
        }
    }

    /**
     * Reads the same flag that saveCategoryVisibility compares isInBalanceMode against.
     */
    override suspend fun loadPlanSettings() = withContext(backgroundContext) {
        reportPreferences.isOpeningBalanceIncluded()
    }

    override suspend fun resetPlanSettings(): Map<PlanSettingVO.Id, PlanSettingVO> {
        // Only the preference read runs on backgroundContext; the mapping below runs in the
        // caller's context.
        val planSettings = withContext(backgroundContext) {
            reportPreferences.planSettings
        }
        // This reverses the saveCategoryVisibility mapping. An empty stored set gives opening balance
        // excluded and all eight transfer groups included.
        return defaultSettings.associateWith {
            val planSetting = it.toPlanSetting()
            val openBalance = planSetting == PlanSetting.INCLUDE_OPENING_BALANCE
            val openInSettings = planSetting in planSettings
            // included is true exactly when openInSettings equals openBalance, which undoes the
            // polarity used when saving.
            PlanSettingVO(
                id = it,
                caption = "",
                included = openInSettings && openBalance || !openInSettings && !openBalance,
            )
        }
    }

    /**
     * The opening balance appears once and each of the four transfer types appears as income and
     * as outcome; this order fixes the iteration order of the map that resetPlanSettings returns.
     */
    private val defaultSettings = listOf(
        PlanSettingVO.Id(
            type = PlanSettingVO.Type.OPENING_BALANCE,
            isIncome = true,
        ),
        PlanSettingVO.Id(
            type = PlanSettingVO.Type.SAVING_TRANSFERS,
            isIncome = true,
        ),
        PlanSettingVO.Id(
            type = PlanSettingVO.Type.LOAN_TRANSFERS,
            isIncome = true,
        ),
        PlanSettingVO.Id(
            type = PlanSettingVO.Type.DEBTS,
            isIncome = true,
        ),
        PlanSettingVO.Id(
            type = PlanSettingVO.Type.OTHER_TRANSFERS,
            isIncome = true,
        ),
        PlanSettingVO.Id(
            type = PlanSettingVO.Type.SAVING_TRANSFERS,
            isIncome = false,
        ),
        PlanSettingVO.Id(
            type = PlanSettingVO.Type.LOAN_TRANSFERS,
            isIncome = false,
        ),
        PlanSettingVO.Id(
            type = PlanSettingVO.Type.DEBTS,
            isIncome = false,
        ),
        PlanSettingVO.Id(
            type = PlanSettingVO.Type.OTHER_TRANSFERS,
            isIncome = false,
        ),
    )
}
