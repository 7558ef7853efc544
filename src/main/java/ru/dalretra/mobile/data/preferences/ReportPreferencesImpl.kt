/*
 * Serves report and smart-budget settings from two stores. The flags, balance limit, calculation
 * method and current period live in Preferences. Month start day, plan settings, balance mode and
 * the forecast flag live on the user, reached through a new ManagedObjectContext on each access.
 * Two getters also migrate data: monthStartDay moves a locally kept day onto the user, and
 * balanceLimit seeds its key from the widget settings. saveReportPreferences compares each
 * non-null argument with the current getter value, writes only differences, and finishes with one
 * apply() and possibly an AccountChangedEvent.
 */
package ru.dalretra.mobile.data.preferences

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.plan.PlanSetting
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.data.Preferences
import plugins.AnalyticsTracker
import app.changes.AccountChangedEvent
import app.changes.EventBus
import app.changes.PeriodChangedEvent
import prediction.FreeMoneyNotificationState

class ReportPreferencesImpl(
    private val preferences: Preferences,
    private val analytics: AnalyticsTracker,
    private val eventBus: EventBus,
    private val repository: Repository
) : ReportPreferences {
    /**
     * Reading this property can write. A day in 1..31 found under the old local key is saved onto
     * the user and the key is nulled, so the migration runs once. A stored 0 or 40 stays in
     * preferences and is ignored on every read.
     */
    override val monthStartDay: Int
        get() {
            val context = ManagedObjectContext(repository)
            val user = context.user
            // A start day kept in local preferences is moved to the user and then cleared
            preferences.get<Int>(KEY_MONTH_START_DAY)?.let { day ->
                if (day in 1..31) {
                    user.monthStartDay = day
                    context.save()
                    preferences.set(KEY_MONTH_START_DAY, null)
                    preferences.apply()
                }
            }
            return user.monthStartDay
        }

    /**
     * The limit is kept as a Float, so a Decimal saved here comes back with Float precision.
     */
    override val balanceLimit: Decimal
        get() {
            val freeMoneyBalanceLimit: Float? = preferences.get(KEY_BALANCE_LIMIT)
            return if (freeMoneyBalanceLimit != null) {
                Decimal(freeMoneyBalanceLimit.toDouble())
            } else {
                // Without a stored limit, take it from the widget settings and store it
                val data = FreeMoneyNotificationState.fromJson(preferences.get<String>("FREE_MONEY_WIDGET_SETTINGS"))
                // When fromJson or getLimit yields null, the limit becomes 0. That value is
                // stored, so the widget settings are consulted only until this key exists.
                val limit: Float = data?.getLimit()?.toFloat() ?: 0f
                preferences.set(KEY_BALANCE_LIMIT, limit)
                preferences.apply()
                Decimal(limit.toDouble())
            }
        }

    override val freeMoneyCalculationMethod: SmartBudgetCalculationMethod
        get() {
            // The stored ordinal indexes values(), and an absent key selects the first constant.
            return SmartBudgetCalculationMethod.values()[preferences.get<Int>(KEY_FREE_MONEY_CALCULATION_METHOD) ?: 0]
        }

    /**
     * Like smartBudgetBalanceMode and isForecastEnabled, this is read from the user on every
     * access and is not cached in this class.
     */
    override val planSettings: Set<PlanSetting>
        get() {
            return ManagedObjectContext(repository).user.planSettings
        }

    override val smartBudgetBalanceMode: SmartBudgetBalanceMode
        get() = ManagedObjectContext(repository).user.planBalanceMode

    override val smartBudgetCurrentPeriod: SmartBudgetPeriod
        get() {
            return SmartBudgetPeriod.values()[preferences.get<Int>(KEY_FREE_MONEY_CURRENT_PERIOD) ?: 0]
        }

    override val isPlansHelpShown: Boolean
        get() = preferences.get<Boolean>(KEY_PLANS_HELP_SHOWN) ?: false

    override val isBankConnectionRecommendationShown: Boolean
        get() = preferences.get<Boolean>(KEY_BANK_CONNECTION_RECOMMENDATION_SHOWN) ?: false

    override val isPlansIntroShown: Boolean
        get() = preferences.get<Boolean>(KEY_PLANS_INTRO_SHOWN) ?: false

    override val isForecastEnabled: Boolean
        get() = ManagedObjectContext(repository).user.isForecastEnabled

    override fun saveReportPreferences(
        monthStartDay: Int?,
        balanceLimit: Decimal?,
        freeMoneyCalculationMethod: SmartBudgetCalculationMethod?,
        budgetExceptionPolicy: SmartBudgetBalanceMode?,
        smartBudgetCurrentPeriod: SmartBudgetPeriod?,
        plansHelpShown: Boolean?,
        bankConnectionRecommendationShown: Boolean?,
        plansIntroShown: Boolean?,
        isForecastEnabled: Boolean?,
        currentPlanSettings: Set<PlanSetting>?
    ) {
        // changed collects edits to start day, balance limit, calculation method, balance mode and
        // plan settings. A period change posts its own PeriodChangedEvent, and the shown flags and
        // forecast post nothing.
        var changed = false
        // Comparing with this.monthStartDay runs that getter, so any pending local start day is
        // migrated before the new one is written.
        if (monthStartDay != null && monthStartDay != this.monthStartDay) {
            changed = true
            val context = ManagedObjectContext(repository)
            context.user.monthStartDay = monthStartDay
            context.save()
            analytics.trackEvent("start_period", hashMapOf<String, Any>("day" to monthStartDay))
        }
        if (balanceLimit != null && balanceLimit != this.balanceLimit) {
            changed = true
            // Preference writes in this method share one apply() at the end, while repository
            // edits are saved immediately through context.save().
            preferences.set(KEY_BALANCE_LIMIT, balanceLimit.toFloat())
        }
        if (freeMoneyCalculationMethod != null && freeMoneyCalculationMethod != this.freeMoneyCalculationMethod) {
            changed = true
            preferences.set(KEY_FREE_MONEY_CALCULATION_METHOD, freeMoneyCalculationMethod.ordinal)
            // The when covers every SmartBudgetCalculationMethod constant, so adding a constant
            // stops this compiling until it gets an analytics label.
            analytics.trackEvent(
                "safetospend2.settings",
                mapOf<String, Any>(
                    "calculation_method" to when(freeMoneyCalculationMethod) {
                        SmartBudgetCalculationMethod.CALCULATED -> "calculated"
                        SmartBudgetCalculationMethod.CUMULATIVE -> "cumulative"
                    }
                )
            )
        }
        if (budgetExceptionPolicy != null && budgetExceptionPolicy != this.smartBudgetBalanceMode) {
            changed = true
            ManagedObjectContext(repository).apply {
                user.planBalanceMode = budgetExceptionPolicy
                save()
            }
            analytics.trackEvent(
                "safetospend2.settings",
                mapOf(
                    "balance_mode" to when (budgetExceptionPolicy) {
                        SmartBudgetBalanceMode.BALANCE -> "balance"
                        SmartBudgetBalanceMode.BUDGET_LIMIT -> "limit"
                        SmartBudgetBalanceMode.EXCLUDE_OPENING_BALANCE -> "exclude_opening_balance"
                    }
                )
            )
        }
        if (smartBudgetCurrentPeriod != null && smartBudgetCurrentPeriod != this.smartBudgetCurrentPeriod) {
            preferences.set(KEY_FREE_MONEY_CURRENT_PERIOD, smartBudgetCurrentPeriod.ordinal)
            eventBus.post(PeriodChangedEvent())
        }
        // These flags are written as given, without comparing them to the stored value.
        plansHelpShown?.let { preferences.set(KEY_PLANS_HELP_SHOWN, it) }
        bankConnectionRecommendationShown?.let { preferences.set(KEY_BANK_CONNECTION_RECOMMENDATION_SHOWN, it) }
        plansIntroShown?.let { preferences.set(KEY_PLANS_INTRO_SHOWN, it) }
        if (isForecastEnabled != null) {
            ManagedObjectContext(repository).apply {
                // user is read once, so the comparison and the assignment act on the same
                // reference. save runs only when the flag differs.
                val user = user
                if (isForecastEnabled != user.isForecastEnabled) {
                    user.isForecastEnabled = isForecastEnabled
                    save()
                }
            }
        }
        // planSettings here is this class's getter, which reads the user's current settings
        // through a separate context.
        if (currentPlanSettings != null && currentPlanSettings != planSettings) {
            ManagedObjectContext(repository).apply {
                user.planSettings = currentPlanSettings
                save()
            }
            changed = true
        }
        if (changed) {
            eventBus.post(AccountChangedEvent())
        }
        // This runs even when no argument was given, and commits all preference sets made above in
        // one call.
        preferences.apply()
    }

    companion object {
        private const val KEY_MONTH_START_DAY = "MONTH_START_DAY"
        private const val KEY_FREE_MONEY_CALCULATION_METHOD = "FREE_MONEY_CALCULATION_METHOD"
        /**
         * The stored key string differs from the constant name, and changing it would orphan
         * values already saved under it.
         */
        private const val KEY_FREE_MONEY_CURRENT_PERIOD = "FREE_MONEY_CURRENT_PERIOD_TYPE"
        private const val KEY_BALANCE_LIMIT = "BALANCE_LIMIT"
        private const val KEY_PLANS_HELP_SHOWN = "PLANS_HELP_SHOWN"
        private const val KEY_PLANS_INTRO_SHOWN = "PLANS_INTRO_SHOWN"
        private const val KEY_BANK_CONNECTION_RECOMMENDATION_SHOWN = "BANK_CONNECTION_RECOMMENDATION_SHOWN"
    }
}
