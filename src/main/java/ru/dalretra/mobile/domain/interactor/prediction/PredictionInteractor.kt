/*
 * Supplies free-money predictions and their notification settings, keeping the settings, the last
 * prediction and its log in memory. getSettings looks in memory first, then in the stored JSON
 * preference, and if neither exists it derives dates from the billing period; every change goes
 * through setSettings, which persists the settings and drops the cached prediction. predict reads
 * the settings to size its horizon, sums the current balance and runs PredictionBuilder on
 * backgroundContext. Events that touch transactions, reminder markers or accounts, date changes
 * and resets clear every cache, and a reset also deletes the stored settings.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import reportconfig.NotificationPreferences
import prediction.FreeMoneyNotificationState
import prediction.PredictionList
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.platform.startOfDay

class PredictionInteractor(
    private val repository: Repository,
    private val backgroundContext: CoroutineContext,
    eventService: EventBus,
    private val preferences: Preferences,
    private val notificationPreferences: NotificationPreferences
) : PredictionDataSource, EventListener {

    /**
     * Null means the next getSettings call must reload from preferences or recompute.
     */
    private var settings: FreeMoneyNotificationState? = null
    /**
     * Returned by predict unless forceRefresh is set; setSettings and onEvent reset it to null.
     */
    private var prediction: PredictionList? = null
    /**
     * Log of the last predict run, read by getName.
     */
    private var log: PredictionLog? = null
    private var context: PredictionContext? = null

    /**
     * Returns the stored context if one is set, otherwise a new one built over the repository.
     */
    private fun getContext(): PredictionContext {
        return context ?: PredictionContext(ManagedObjectContext(repository))
    }

    /**
     * Null before any predict call or after an event has invalidated the caches.
     */
    override fun getName() = log?.text

    init {
        // Subscribing during construction means onEvent sees changes for the whole lifetime of the
        // instance.
        eventService.subscribe(this)
    }

    /**
     * After this, getSettings finds no stored JSON and derives new dates from the billing period.
     */
    private fun clearWidgetSettings() {
        preferences.set("FREE_MONEY_WIDGET_SETTINGS", null)
        preferences.apply()
    }

    override suspend fun getSettings(): FreeMoneyNotificationState {
        val today = PlatformDate().startOfDay()
        val currentSettings = settings
        // The cached value is reused only while its next date is still in the future and its
        // notification flag matches the current preference.
        if (currentSettings != null && currentSettings.getNextDate() > today && currentSettings.isNotificationsEnabled() == notificationPreferences.isFreeMoneyNotificationEnabled) {
            return currentSettings
        } else {
            settings = FreeMoneyNotificationState.fromJson(preferences.get("FREE_MONEY_WIDGET_SETTINGS") as String?)
            val settings = settings
            if (settings != null) {
                // A next date of today or earlier is rolled forward and persisted before it is
                // used.
                if (settings.getNextDate() <= today) {
                    this.settings = normalizeSettings(settings, today)
                    setSettings(this.settings!!)
                }
            } else {
                val context = ManagedObjectContext(repository)
                this.settings = withContext(backgroundContext) {
                    val (nextDate, furtherDate) = BillingPeriodFinder.findBillingPeriod(context, today)
                    // The next date must lie after today
                    val startDate = if (nextDate <= today) today.addDays(1) else nextDate
                    FreeMoneyNotificationState(
                        startDate,
                        if (furtherDate < startDate) startDate else furtherDate
                    )
                }
                setSettings(this.settings!!)
            }
            val day = this.settings!!
            val notificationEnabled = notificationPreferences.isFreeMoneyNotificationEnabled
            // The notification preference is the source of truth; a mismatch is written back into
            // the settings and persisted.
            if (day.isNotificationsEnabled() != notificationEnabled) {
                day.setNotificationsEnabled(notificationEnabled)
                setSettings(day)
            }
            return day
        }
    }

    override fun setSettings(settings: FreeMoneyNotificationState) {
        // Keep nextDate not later than furtherDate
        if (settings.getFurtherDate() < settings.getNextDate()) {
            // For example, next 20th and further 15th become next 15th and further 20th.
            val furtherDate = settings.getFurtherDate()
            settings.setFurtherDate(settings.getNextDate())
            settings.setNextDate(furtherDate)
        }
        this.settings = settings
        preferences.set("FREE_MONEY_WIDGET_SETTINGS", settings.toJson())
        // Clears the other settings key on each save so only the widget key holds settings.
        preferences.set("FREE_MONEY_NOTIFICATION_SETTINGS", null)
        preferences.apply()
        notificationPreferences.applySettings(NotificationSettings(freeMoneyNotifications = settings.isNotificationsEnabled()))
        // Dropped so the next predict call rebuilds with the new dates and limit.
        prediction = null
    }

    override suspend fun predict(
        startDate: PlatformDate,
        forceRefresh: Boolean
    ): PredictionList {
        if (!forceRefresh) prediction?.let {
            return@predict it
        }
        val context = getContext()
        val settings = getSettings()
        // Horizon in days taken from daysBetween on the settings' next date and startDate.
        var interval = settings.getNextDate().daysBetween(startDate)
        if (interval <= 0) {
            // Fall back to a 30-day horizon
            interval = 30
        }
        val log = PredictionLog()
        // Computed before switching to backgroundContext, so this fetch runs on the caller's
        // coroutine context.
        val currentBalance = calculateBalance()
        val limit = Decimal(settings.getLimit())
        // The builder steps run in a fixed order: period and log, prepare, methods, evaluate, then
        // build with the balance and limit.
        val prediction = withContext(backgroundContext) {
            PredictionBuilder.of(context).setPeriod(startDate, interval).setLog(log)
                .prepare()
                .setMethods(*predictionMethods)
                .evaluate()
                .build(currentBalance, limit)
        }
        // Cached together so getName describes the prediction returned here.
        this.prediction = prediction
        this.log = log
        return prediction
    }

    /**
     * Sums every balance account: debt accounts from their transactions, the others by converting
     * the stored balance into the user's currency as of the context's today; with no accounts the
     * result is ZERO.
     */
    fun calculateBalance(): Decimal {
        val context = getContext()
        val accounts = context.context.fetch<Account>(FetchRequest(AccountPredicate(ids = context.balanceAccounts)))
        return accounts.fold(Decimal.ZERO) { balance, account ->
            balance + (if (account.type == Account.Type.DEBT) {
                calculateDebtBalance(account)
            } else {
                convert(
                    context.settings,
                    account.balance,
                    account.instrument,
                    context.today
                )
            })
        }
    }

    /**
     * Rebuilds a debt account's balance from its transactions, fetching only the listed properties
     * that splitAmounts needs.
     */
    private fun calculateDebtBalance(account: Account): Decimal {
        val predicate = TransactionFilter2(accountIds = listOf(account.id))
        val properties = setOf(
            MoneyObject.commentProperty(),
            MoneyObject.incomeProperty(),
            MoneyObject.outcomeProperty(),
            MoneyObject.incomeAccountProperty(),
            MoneyOperation.stateProperty(),
            MoneyObject.merchantProperty(),
            MoneyObject.tagProperty()
        )
        val transactions = getContext().context.fetch<Transaction>(FetchRequest(predicate, properties))
        // Limits splitAmounts to the effect on this one account.
        val calculationContext = CalculationContext(setOf(account.id))
        return transactions.fold(Decimal.ZERO) { balance, transaction ->
            val impact = transaction.splitAmounts(getContext().settings, calculationContext)
            // Each transaction adds the first element of its pair minus the second.
            balance + (impact.first - impact.second)
        }
    }

    /**
     * Moves nextDate forward by the months between today and it; furtherDate moves only if it is
     * today or earlier. The pair is then stored in order with the earlier date as nextDate, and
     * the same object is mutated and returned.
     */
    fun normalizeSettings(settings: FreeMoneyNotificationState, today: PlatformDate): FreeMoneyNotificationState {
        val nextDate1 = settings.getNextDate().plusMonths(today.monthsBetween(settings.getNextDate()))
            .startOfDay()
        val furtherDate1 = if (settings.getFurtherDate() <= today) {
            settings.getFurtherDate().plusMonths(today.monthsBetween(settings.getFurtherDate()))
                .startOfDay()
        } else {
            settings.getFurtherDate().startOfDay()
        }
        if (nextDate1 < furtherDate1) {
            settings.setNextDate(nextDate1)
            settings.setFurtherDate(furtherDate1)
        } else {
            settings.setNextDate(furtherDate1)
            settings.setFurtherDate(nextDate1)
        }
        return settings
    }

    override suspend fun onEvent(event: TimelineChange) {
        // Returns early unless the event is a reset, a date change, or a change set with an entry
        // for transactions, reminder markers or accounts.
        if (event !is ResetEvent && event !is DateChange && (event !is ChangeSet || event.all.none {
                setOf(
                    Model.TRANSACTION,
                    Model.REMINDER_MARKER,
                    Model.ACCOUNT
                ).contains(it.model)
            })) return
        // Everything cached is dropped so the next getSettings and predict calls recompute from
        // current data.
        settings = null
        prediction = null
        log = null
        context = null
        if (event is ResetEvent) {
            clearWidgetSettings()
        }
    }

    companion object
}
