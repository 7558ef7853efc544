/*
 * Copies domain ManagedObject entities onto Android ObjectTable rows. toTableObject picks the row
 * class from the entity's runtime type, finds or builds the row, attaches it to the caller's
 * context and hands it to fillTableObject. fillTableObject dispatches on the row class to per-type
 * fill helpers, which convert money wrappers to BigDecimal through .value, platform dates to Date
 * or timestamps, and enums to stored strings or codes. Accounts take an extra step:
 * applyStartBalance uses findStartBalanceTransaction to keep at most one start-of-epoch correction
 * transaction per account. The descriptor helpers read column names per PropertyKey from
 * ObjectTable.getColumnMap.
 */
package ru.dalretra.android.infrastructure.db

import java.math.BigDecimal
import app.budget.Place
import delegates.PropertyKey
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.Budget
import ru.dalretra.android.tableobjects.Company
import ru.dalretra.android.tableobjects.Instrument
import ru.dalretra.android.tableobjects.InstrumentRate
import ru.dalretra.android.tableobjects.Merchant
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.MoneyOperation
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.tableobjects.User
import app.budget.Budget2
import app.budget.Instrument2
import app.budget.InstrumentRate2
import app.budget.Merchant2
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.entity.Notification
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDate

/**
 * Holds no state of its own; every method works through the row objects, their context and
 * ObjectTable statics passed in or called.
 */
object ObjectMapper {
    /**
     * For account types in typesWithoutStartBalance, the start balance lives in a correction
     * transaction rather than the startBalance column, which fillAccount fills from openingAmount
     * for those types. A nonzero balance on a live account asks for the correction to be created
     * if none exists, and the signed amount is split so that only one side is nonzero. For
     * example, -250 gives income 0 and outcome 250. A zero balance, a deleted account or any other
     * account type only marks an existing correction as processed.
     */
    private fun applyStartBalance(tableObject: Account, managedObject: ru.dalretra.mobile.domain.model.entity.Account) {
        if (tableObject.type in Account.typesWithoutStartBalance()) {
            val startBalance = managedObject.startBalance
            val correction = findStartBalanceTransaction(tableObject, startBalance.signum() != 0 && !managedObject.isDeleted)
            // Found or newly created corrections must share the account's context before they are
            // edited or marked.
            if (correction != null) correction.attachContext(tableObject.context)
            if (startBalance.signum() != 0 && !managedObject.isDeleted) {
                // The !! holds because makeNew was passed the same condition, so the lookup
                // returned either an existing row or a newly created one.
                correction!!.income = if (startBalance.signum() > 0) startBalance.value else BigDecimal.ZERO
                correction.outcome = if (startBalance.signum() < 0) startBalance.value.negate() else BigDecimal.ZERO
                correction.stamp = DateUtils.toTimestamp(PlatformDate())
            } else {
                correction?.markProcessed()
            }
        } else {
            val correction = findStartBalanceTransaction(tableObject, false)
            if (correction != null) correction.attachContext(tableObject.context)
            correction?.markProcessed()
        }
    }

    /**
     * Notification rows are made through the table class's factory with the numeric type code, not
     * a no-arg constructor; toTableObject casts the result.
     */
    private fun createNotification(id: String, type: ru.dalretra.mobile.domain.model.entity.Notification.Type): Any? {
        return ru.dalretra.android.tableobjects.Notification.create(id, NotificationTypeCodes.getTypeCode(type))
    }

    /**
     * total is true only for MonthTagTotal budgets; tag becomes null when the budget has no tag.
     */
    private fun fillBudget(budget: Budget, from: Budget2) {
        budget.income = from.income.value
        budget.outcome = from.outcome.value
        budget.incomeLock = from.incomeLock
        budget.outcomeLock = from.outcomeLock
        budget.tag = from.tag?.id
        budget.total = from.type is Budget2.BudgetType.MonthTagTotal
        budget.date = from.platformDate.toDate()
        budget.isIncomeForecast = from.isIncomeForecast
        budget.isOutcomeForecast = from.isOutcomeForecast
    }

    private fun fillCompany(company: Company, from: Place) {
        company.title = from.title
        company.countryCode = from.country
        company.titleFull = from.fullTitle
    }

    private fun fillPluginConnection(
        connection: PluginConnection,
        from: ru.dalretra.mobile.domain.model.entity.Connection
    ) {
        // Stores the enum's ordinal, so reordering autoScrape's enum constants changes what
        // existing rows mean; both timestamps stay null when the dates are absent.
        connection.autoImport = from.autoScrape.ordinal.toLong()
        connection.timestamp = from.lastScrapeDate?.let { DateUtils.toTimestamp(it) }
        connection.pluginId = from.plugin
        connection.status = from.status
        connection.company = from.company.id.toLong()
        connection.successTimestamp = from.lastScrapeSuccessDate?.let { DateUtils.toTimestamp(it) }
    }

    private fun fillInstrument(instrument: Instrument, from: Instrument2) {
        instrument.rate = from.rate.value
        instrument.symbol = from.symbol
        // The instrument's code goes into the shortTitle column.
        instrument.shortTitle = from.code
        instrument.title = from.title
    }

    private fun fillInstrumentRate(instrumentRate: InstrumentRate, from: InstrumentRate2) {
        // Only the ids of the two instruments are stored, not the objects.
        instrumentRate.baseInstrument = from.getBaseInstrument().id
        instrumentRate.quoteInstrument = from.getQuoteInstrument().id
        instrumentRate.date = from.getDate().toDate()
        instrumentRate.rate = from.rate.value
    }

    private fun fillMerchant(merchant: Merchant, from: Merchant2) {
        merchant.title = from.title
    }

    /**
     * Shared base fill for Reminder, ReminderMarker and Transaction rows, which is why
     * fillTableObject calls it for all three.
     */
    private fun fillMoneyObject(moneyObject: MoneyObject, from: ru.dalretra.mobile.domain.model.entity.MoneyObject) {
        moneyObject.income = from.income.value
        moneyObject.incomeAccount = from.incomeAccount.id
        moneyObject.outcome = from.outcome.value
        moneyObject.outcomeAccount = from.outcomeAccount.id
        moneyObject.comment = from.comment
        moneyObject.payee = from.payee
        moneyObject.merchant = from.merchant?.id
        // A null tag list becomes an empty set, and duplicate tag ids collapse into one entry.
        moneyObject.tags = from.tag?.map { it.id }?.toMutableSet() ?: HashSet<String>()
    }

    private fun fillMoneyOperation(
        moneyOperation: MoneyOperation,
        from: ru.dalretra.mobile.domain.model.entity.MoneyOperation
    ) {
        moneyOperation.date = from.date.toDate()
        // mapState turns INSERTED into null, which findStartBalanceTransaction relies on when it
        // queries "state IS NULL".
        moneyOperation.state = mapState(from.state)
    }

    private fun fillNotification(
        notification: ru.dalretra.android.tableobjects.Notification,
        from: ru.dalretra.mobile.domain.model.entity.Notification
    ) {
        // Uses the same type code as createNotification, so a reused row gets its type rewritten
        // consistently.
        notification.type = NotificationTypeCodes.getTypeCode(from.type)
        notification.date = from.date?.toDate()
        notification.message = from.message
        notification.shown = from.shown?.toDate()
    }

    private fun fillReminderMarker(
        reminderMarker: ReminderMarker,
        from: ru.dalretra.mobile.domain.model.entity.ReminderMarker
    ) {
        reminderMarker.reminder = from.reminder.id
        reminderMarker.isForecast = from.isForecast
    }

    private fun fillTag(tag: Tag, from: Tag2) {
        tag.title = from.title
        tag.parent = from.parent?.id
        tag.showIncome = from.isIncome
        tag.showOutcome = from.isOutcome
        tag.icon = from.icon
        tag.budgetIncome = from.isVisibleInIncomeBudget
        tag.budgetOutcome = from.isVisibleInOutcomeBudget
        tag.color = from.color
    }

    /**
     * Each opIncome or opOutcome pair stays null when the matching invoice is absent.
     */
    private fun fillTransaction(transaction: Transaction, from: ru.dalretra.mobile.domain.model.entity.Transaction) {
        transaction.opIncome = from.incomeInvoice?.sum?.value
        transaction.opIncomeInstrument = from.incomeInvoice?.instrument?.id?.toLong()
        transaction.opOutcome = from.outcomeInvoice?.sum?.value
        transaction.opOutcomeInstrument = from.outcomeInvoice?.instrument?.id?.toLong()
        transaction.hold = from.hold
        transaction.mcc = from.mcc
        transaction.incomeBankID = from.incomeBankId
        transaction.outcomeBankID = from.outcomeBankId
        transaction.latitude = from.location?.latitude
        transaction.longitude = from.location?.longitude
        // Milliseconds become whole seconds by integer division, so 12_345_678 ms is stored as
        // 12_345.
        transaction.created = from.created.timeMillis / 1000
        transaction.originalPayee = from.originalPayee
        transaction.originalMerchantJson = from.originalMerchantJson
        transaction.viewed = from.viewed
        // Rows flagged as coming from the API keep their stored source; otherwise the enum name is
        // stored in lower case, or null when there is no source.
        if (!transaction.isFromApi)
            transaction.source = from.source?.name?.lowercase()
        transaction.qrCode = from.qrCode
        transaction.reminderMarker = from.reminderMarker?.id
    }

    private fun fillUser(user: User, from: ru.dalretra.mobile.domain.model.entity.User) {
        // Currency and parent ids are stored as Long, so non-numeric ids throw
        // NumberFormatException.
        user.currency = from.currency.id.toLong()
        user.paidTill = from.paidTill?.let { DateUtils.toTimestamp(it) }
        user.subscription = from.subscription
        user.email = from.email
        user.parent = from.parent?.id?.toLong()
        user.created = from.created?.let { DateUtils.toTimestamp(it) }
        user.monthStartDay = from.monthStartDay
        user.isForecastEnabled = from.isForecastEnabled
        user.planBalanceMode = from.planBalanceMode
        user.planSettings = from.planSettings
    }

    /**
     * Each case casts managedObject to the entity type that matches the row, so a mismatched pair
     * throws ClassCastException, and an unknown row class throws UnsupportedOperationException.
     * For accounts, fillAccount must run first because applyStartBalance reads the type it sets.
     * Reminder markers and transactions are filled in layers: money object fields, then operation
     * fields, then their own fields.
     */
    fun fillTableObject(tableObject: ObjectTable, managedObject: ManagedObject): Boolean {
        when (tableObject) {
            is Account -> {
                fillAccount(tableObject, managedObject as ru.dalretra.mobile.domain.model.entity.Account)
                applyStartBalance(tableObject, managedObject)
            }
            is PluginConnection -> fillPluginConnection(tableObject, managedObject as ru.dalretra.mobile.domain.model.entity.Connection)
            is Company -> fillCompany(tableObject, managedObject as Place)
            is Instrument -> fillInstrument(tableObject, managedObject as Instrument2)
            is InstrumentRate -> fillInstrumentRate(tableObject, managedObject as InstrumentRate2)
            is Merchant -> fillMerchant(tableObject, managedObject as Merchant2)
            is Tag -> fillTag(tableObject, managedObject as Tag2)
            is Reminder -> fillMoneyObject(tableObject,  managedObject as ru.dalretra.mobile.domain.model.entity.Reminder)
            is ReminderMarker -> {
                fillMoneyObject(tableObject,  managedObject as ru.dalretra.mobile.domain.model.entity.ReminderMarker)
                fillMoneyOperation(tableObject, managedObject)
                fillReminderMarker(tableObject, managedObject)
            }
            is Transaction -> {
                fillMoneyObject(tableObject,  managedObject as ru.dalretra.mobile.domain.model.entity.Transaction)
                fillMoneyOperation(tableObject, managedObject)
                fillTransaction(tableObject, managedObject)
            }
            is User -> fillUser(tableObject, managedObject as ru.dalretra.mobile.domain.model.entity.User)
            is ru.dalretra.android.tableobjects.Notification -> fillNotification(tableObject, managedObject as ru.dalretra.mobile.domain.model.entity.Notification)
            is Budget -> fillBudget(tableObject, managedObject as Budget2)
            else -> throw UnsupportedOperationException("unsupported object $tableObject")
        }
        // Reached only when no case threw, so the result is true whenever the method returns.
        return true
    }

    fun fillAccount(account: Account, managedObject: ru.dalretra.mobile.domain.model.entity.Account) {
        account.title = managedObject.title
        // Stored type strings mostly echo the enum name, except CARD, which is stored as "ccard".
        account.type = when (managedObject.type) {
            ru.dalretra.mobile.domain.model.entity.Account.Type.CASH -> "cash"
            ru.dalretra.mobile.domain.model.entity.Account.Type.CARD -> "ccard"
            ru.dalretra.mobile.domain.model.entity.Account.Type.CHECKING -> "checking"
            ru.dalretra.mobile.domain.model.entity.Account.Type.LOAN -> "loan"
            ru.dalretra.mobile.domain.model.entity.Account.Type.DEPOSIT -> "deposit"
            ru.dalretra.mobile.domain.model.entity.Account.Type.EMONEY -> "emoney"
            ru.dalretra.mobile.domain.model.entity.Account.Type.DEBT -> "debt"
            else -> throw IllegalStateException("unexpected account type ${managedObject.type}")
        }
        account.balance = managedObject.balance.value
        account.creditLimit = managedObject.creditLimit.value
        // For types without a start balance the column takes openingAmount, or zero when it is
        // null; for example, a null openingAmount stores 0. Other types copy startBalance
        // directly.
        account.startBalance = if (account.type in Account.typesWithoutStartBalance())
            managedObject.openingAmount?.value ?: BigDecimal.ZERO
        else
            managedObject.startBalance.value
        account.inBalance = managedObject.isInBalance
        account.archive = managedObject.isArchived
        account.savings = managedObject.isSavings
        account.company = managedObject.company?.id?.toLong()
        account.pluginConnection = managedObject.connection?.id
        // Instrument is required and must have a numeric id; company, connection and role may be
        // absent and map to null.
        account.instrument = managedObject.instrument.id.toLong()
        account.role = managedObject.role?.id?.toLong()
        account.enableSMS = managedObject.isSmsRecognitionEnabled
        // A null syncIds becomes an empty set.
        account.syncIds = managedObject.syncIds?.toMutableSet() ?: HashSet<Any>()
        account.capitalization = managedObject.capitalization
        account.percent = managedObject.interestRate
        account.startDate = managedObject.openingDate?.toDate()
        account.endDateOffset = managedObject.endDateOffset
        account.endDateOffsetInterval = managedObject.endDateOffsetInterval
        account.payoffStep = managedObject.payoffStep
        account.payoffInterval = managedObject.payoffInterval
        account.totalAmountDue = managedObject.totalAmountDue
        account.gracePeriodEndDate = managedObject.gracePeriodEndDate?.toDate()
        // pendingBalanceDiff is serialised only when DalreTra.isAvailable(). Otherwise the stored
        // value is left untouched.
        if (DalreTra.isAvailable())
            account.balanceSyncedData = managedObject.pendingBalanceDiff?.toJson()
        account.balanceCorrectionType = managedObject.balanceCorrectionType.toString()
    }

    /**
     * Finds a start-balance correction for the account: a self-transfer (incomeAccount =
     * outcomeAccount) on this account, with source "api" and a null state, dated before the day
     * after the epoch. Extra matches are folded into the first one. Returns null when nothing with
     * a nonzero amount remains and makeNew is false.
     */
    fun findStartBalanceTransaction(account: Account, makeNew: Boolean): Transaction? {
        val accountId = account.id
        val beginning = PlatformDate(0L)
        // Adding one day makes "date < startDate" match rows dated on the epoch day itself, where
        // createCorrection puts new corrections.
        val startDate = DateHelper.formatDate("yyyy-MM-dd", DateUtils.addDays(beginning, 1).toDate())
        // Попробовать найти транзакцию на начало
        var result: Transaction? = null
        @Suppress("UNCHECKED_CAST")
        var values = ObjectTable.fetchLimitedOrdered(Transaction::class.java,
            "date < ? AND incomeAccount = outcomeAccount AND incomeAccount = ? AND source = ? AND state IS NULL",
            arrayOf(startDate, accountId, "api"), "(state IS NULL) DESC, id ASC", null) as List<Transaction>? ?: listOf()
        if (values.isNotEmpty()) result = values[0]
        if (result != null) {
            // Если транзакций на начало оказалось больше одной - слить все в одну
            for (i in 1 until values.size) {
                val transaction = values[i]
                val difference = transaction.income.subtract(transaction.outcome)
                if (result.income.signum() > 0) {
                    val sum = result.income.add(difference)
                    if (sum.signum() >= 0) {
                        result.income = sum
                    } else {
                        result.income = BigDecimal.ZERO
                        result.outcome = sum.abs()
                    }
                } else {
                    val sum = result.outcome.subtract(difference)
                    if (sum.signum() >= 0) {
                        result.outcome = sum
                    } else {
                        result.outcome = BigDecimal.ZERO
                        result.income = sum.abs()
                    }
                }
                transaction.saveNow()
            }
            // A merged net of zero leaves both sides zero. For example, income 100 plus an extra
            // outcome of 100 ends here, and the result becomes null so that a new correction can
            // be created below.
            if (result.income.signum() <= 0 && result.outcome.signum() <= 0) {
                result.saveNow()
                result = null
            } else
                result.saveImmediately()
        }
        if (result == null && makeNew) {
            // The 0.01 amount is overwritten right away by applyStartBalance, the only caller
            // shown that passes makeNew as true.
            result = Transaction.createCorrection(accountId, beginning.toDate(), "0.01".toBigDecimal())
            // Marking the row as from the API keeps fillTransaction from overwriting its source.
            result.setFromApi(true)
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ObjectTable> toTableObject(managedObject: ManagedObject, context: ObjectTable.Context): T {
        val clazz = when (managedObject) {
            is ru.dalretra.mobile.domain.model.entity.Connection -> PluginConnection::class.java
            is ru.dalretra.mobile.domain.model.entity.Account -> Account::class.java
            is Budget2 -> Budget::class.java
            is Place -> Company::class.java
            is Instrument2 -> Instrument::class.java
            is InstrumentRate2 -> InstrumentRate::class.java
            is Merchant2 -> Merchant::class.java
            is ru.dalretra.mobile.domain.model.entity.Reminder -> Reminder::class.java
            is ru.dalretra.mobile.domain.model.entity.ReminderMarker -> ReminderMarker::class.java
            is Tag2 -> Tag::class.java
            is ru.dalretra.mobile.domain.model.entity.Transaction -> Transaction::class.java
            is ru.dalretra.mobile.domain.model.entity.User -> User::class.java
            is ru.dalretra.mobile.domain.model.entity.Notification -> ru.dalretra.android.tableobjects.Notification::class.java
            else -> throw UnsupportedOperationException("could not map ManagedObject ${managedObject::class}")
        }
        // as? also yields null when the cached object is not of type T, so the lookup falls
        // through to the next source.
        var tableObject = context.getObject(clazz, managedObject.id) as? T
        if (tableObject == null) {
            // Notifications are never fetched from the database here; when they are missing from
            // the context, a new one is built from the entity's type.
            tableObject = if (clazz == ru.dalretra.android.tableobjects.Notification::class.java)
                createNotification(managedObject.id, (managedObject as ru.dalretra.mobile.domain.model.entity.Notification).type) as T?
            else
                ObjectTable.fetchOne(clazz, "id = '${managedObject.id.replace("'", "''")}'") as? T
        }
        if (tableObject == null) {
            tableObject = clazz.getConstructor().newInstance() as T
            // these tables are keyed by a numeric local id instead of the string id
            if (setOf(Company::class.java, Instrument::class.java, User::class.java).contains(clazz))
                tableObject.lid = managedObject.id.toLong()
            else
                tableObject.id = managedObject.id
            // Only new rows get a stamp, taken from the entity's changed time; existing rows keep
            // theirs.
            tableObject.stamp = managedObject.changed?.let { changed -> DateUtils.toTimestamp(changed) }
        }
        // The context must be attached before filling, because applyStartBalance passes
        // tableObject.context on to the correction transaction.
        tableObject.attachContext(context)
        fillTableObject(tableObject, managedObject)
        return tableObject
    }

    @Suppress("UNCHECKED_CAST")
    fun getFieldDescriptor(objectTableClass: Class<*>, field: PropertyKey): Array<String> {
        val columns = ObjectTable.getColumnMap(objectTableClass) as? Map<PropertyKey, Array<String>>
            ?: TODO("not found descriptors for table ${objectTableClass.simpleName}, field ${field}")
        return columns[field] ?: TODO("unknown field ${field}")
    }

    @Suppress("UNCHECKED_CAST")
    fun getFieldDescriptors(objectTableClass: Class<*>, modelFields: Collection<PropertyKey>): List<Array<String>> =
        (ObjectTable.getColumnMap(objectTableClass) as? Map<PropertyKey, Array<String>>)
            ?.filterKeys(modelFields::contains)
            ?.values?.toList()?.takeIf(List<*>::isNotEmpty)
            ?: TODO("couldn't map PropertyDescriptors ${modelFields.joinToString()} of table ${objectTableClass.simpleName}")

    /**
     * INSERTED is stored as a null state; any other value throws IllegalStateException.
     */
    fun mapState(state: ru.dalretra.mobile.domain.model.entity.MoneyOperation.State): String? = when (state) {
            ru.dalretra.mobile.domain.model.entity.MoneyOperation.State.INSERTED -> null
            ru.dalretra.mobile.domain.model.entity.MoneyOperation.State.DELETED -> "deleted"
            ru.dalretra.mobile.domain.model.entity.MoneyOperation.State.PLANNED -> "planned"
            ru.dalretra.mobile.domain.model.entity.MoneyOperation.State.PROCESSED -> "processed"
            else -> throw IllegalStateException("unexpected money operation state $state")
        }
}
