package ru.dalretra.android.infrastructure.db

import amount.Amount
import app.budget.Budget2
import app.budget.Instrument2
import app.budget.InstrumentRate2
import app.budget.Merchant2
import app.budget.Place
import location.Location
import org.json.JSONObject
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.Budget
import ru.dalretra.android.tableobjects.Challenge
import ru.dalretra.android.tableobjects.Company
import ru.dalretra.android.tableobjects.Instrument
import ru.dalretra.android.tableobjects.InstrumentRate
import ru.dalretra.android.tableobjects.Merchant
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.MoneyOperation
import ru.dalretra.android.tableobjects.Notification
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.tableobjects.User
import domain.api.ProlongResponseBody
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.comparator
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.predicate.BasePredicate
import ru.dalretra.mobile.domain.period.PeriodLength
import ru.dalretra.mobile.domain.period.PeriodUnit
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.PlatformDate
import java.util.Locale
import ru.dalretra.mobile.domain.model.entity.Account as AccountEntity
import ru.dalretra.mobile.domain.model.entity.MoneyObject as MoneyObjectEntity
import ru.dalretra.mobile.domain.model.entity.MoneyOperation as MoneyOperationEntity
import ru.dalretra.mobile.domain.model.entity.Notification as NotificationEntity
import ru.dalretra.mobile.domain.model.entity.Reminder as ReminderEntity
import ru.dalretra.mobile.domain.model.entity.ReminderMarker as ReminderMarkerEntity
import ru.dalretra.mobile.domain.model.entity.Transaction as TransactionEntity
import ru.dalretra.mobile.domain.model.entity.User as UserEntity
import ru.dalretra.mobile.domain.service.plan.PlanSetting

/**
 * The store of the domain model over the app's database: each model keeps its rows in the table of
 * its table object. Reading maps rows to the context's objects and keeps those the request's
 * predicate matches; saving maps the context's changes to rows (ObjectMapper) and writes them in
 * one pass, deletions included.
 */
class RepositoryImpl : Repository {
    /** With commitOnSync false, save() leaves its rows in [context] for the caller to write. */
    var commitOnSync = true
    var context: ObjectTable.Context? = null

    override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext): List<T> {
        val ids = (fetchRequest.predicate as? BasePredicate)?.ids.orEmpty().map { it.toString() }
        val rows = if (ids.isEmpty()) rows(fetchRequest.model, null, null)
        else rows(fetchRequest.model, "id IN (${DatabaseManager.makePlaceholders(ids.size)})", ids.toTypedArray())
        @Suppress("UNCHECKED_CAST")
        var result = rows.map { load(it, fetchRequest.model, context) as T }
            .filter { !it.isDeleted && (fetchRequest.predicate?.matches(it) ?: true) }
        if (fetchRequest.sortDescriptors.isNotEmpty()) result = result.sortedWith(comparator(fetchRequest.sortDescriptors))
        result = result.drop(fetchRequest.offset)
        return if (fetchRequest.limit > 0) result.take(fetchRequest.limit) else result
    }

    /** The model's rows; notifications are built by their factory, since their class is abstract. */
    private fun rows(model: Model, selection: String?, args: Array<String>?): List<ObjectTable> {
        val table = tableClassFor(model)
        if (table != Notification::class.java) return ObjectTable.queryObjects(table, selection, args).map { it as ObjectTable }
        return DatabaseManager.queryContentValues(null, "notification", null, selection, args, null, null)
            .map { values -> Notification.create(null, 0).apply { fromContentValues(values as android.content.ContentValues) } }
    }

    override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext): Int =
        fetch(fetchRequest, context).size

    /** Fills the object from the row handed in by fetch, or from its stored row; false when it has none. */
    override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?): Boolean {
        val model = managedObject.objectId.model
        val row = propertiesToFetch as? ObjectTable
            ?: rows(model, "id = ?", arrayOf(managedObject.id)).firstOrNull()
            ?: return false
        fill(managedObject, row, context)
        return true
    }

    override fun fetchUser(context: ManagedObjectContext): UserEntity =
        context.getObject(ManagedObjectId(Model.USER, SessionCache.getUserLid().toString())) as UserEntity

    /** The signed-in user's id: the store keeps it with a purchase and keys the cached products by it. */
    override fun loadUserData(): String? = SessionCache.getUserLid()?.toString()

    /** The answer's paid-till date and subscription of the signed-in user go into the user's row. */
    override fun loadPaidTill(prolong: ProlongResponseBody): PlatformDate? {
        val userId = SessionCache.getUserLid() ?: return null
        val answer = prolong.user?.firstOrNull { it.idText == userId.toString() } ?: return null
        val values = JSONObject().put("id", userId).put("subscription", answer.subscription)
        ObjectTable.importFromJson(User::class.java, values.put("paidTill", answer.paidTillDate?.let { it.timeMillis / 1000 }))
        return answer.paidTillDate
    }

    /** Inserted and updated objects are written, deleted ones removed, all in one pass over the rows. */
    override fun save(context: ManagedObjectContext) {
        val tables = ObjectTable.Context()
        (context.inserted + context.updated).forEach { ObjectMapper.toTableObject<ObjectTable>(it, tables) }
        context.deleted.forEach { ObjectMapper.toTableObject<ObjectTable>(it, tables).markProcessed() }
        this.context = tables
        if (commitOnSync) tables.saveAll()
    }

    private fun load(row: ObjectTable, model: Model, context: ManagedObjectContext): ManagedObject {
        val managedObject = context.getObject(ManagedObjectId(model, rowId(row)))
        context.fault(managedObject, row)
        return managedObject
    }

    private fun rowId(row: ObjectTable): String =
        if (row is Company || row is Instrument || row is User) row.lid.toString() else row.id

    private inline fun <reified T : ManagedObject> ref(context: ManagedObjectContext, model: Model, id: Any?): T? =
        id?.let { context.getObject(ManagedObjectId(model, it.toString())) as T }

    private fun date(value: java.util.Date?) = value?.let { PlatformDate(it) }

    private fun fill(managedObject: ManagedObject, row: ObjectTable, context: ManagedObjectContext) {
        managedObject.changed = row.stamp?.let { PlatformDate(it * 1000) }
        when (managedObject) {
            is AccountEntity -> fillAccount(managedObject, row as Account, context)
            is MoneyObjectEntity -> fillMoneyObject(managedObject, row as MoneyObject, context)
            is Tag2 -> (row as Tag).let {
                managedObject.title = it.title ?: ""
                managedObject.parent = ref(context, Model.TAG, it.parent)
                managedObject.isIncome = it.showIncome ?: false
                managedObject.isOutcome = it.showOutcome ?: false
                managedObject.icon = it.icon
                managedObject.isVisibleInIncomeBudget = it.budgetIncome ?: false
                managedObject.isVisibleInOutcomeBudget = it.budgetOutcome ?: false
                managedObject.color = it.color
            }
            is UserEntity -> (row as User).let {
                managedObject.login = it.login
                managedObject.currency = ref<Instrument2>(context, Model.INSTRUMENT, it.currency)!!
                managedObject.paidTill = it.paidTill?.let { seconds -> PlatformDate(seconds * 1000) }
                managedObject.parent = ref(context, Model.USER, it.parent)
                managedObject.subscription = it.subscription
                managedObject.email = it.email
                managedObject.created = it.created?.let { seconds -> PlatformDate(seconds * 1000) }
                managedObject.monthStartDay = it.monthStartDay ?: 1
                managedObject.isForecastEnabled = it.isForecastEnabled ?: true
                managedObject.planBalanceMode = it.planBalanceMode
                @Suppress("UNCHECKED_CAST")
                managedObject.planSettings = it.planSettings as Set<PlanSetting>
            }
            is Instrument2 -> (row as Instrument).let {
                managedObject.title = it.title ?: ""
                managedObject.code = it.shortTitle ?: ""
                managedObject.symbol = it.symbol ?: ""
                managedObject.rate = Decimal(it.rate)
            }
            is Place -> (row as Company).let {
                managedObject.title = it.title ?: ""
                managedObject.country = it.countryCode
                managedObject.fullTitle = it.titleFull
            }
            is Merchant2 -> managedObject.title = (row as Merchant).title ?: ""
            is Connection -> (row as PluginConnection).let {
                managedObject.company = ref<Place>(context, Model.COMPANY, it.company)!!
                managedObject.plugin = it.pluginId ?: ""
                managedObject.title = null
                managedObject.status = it.status
                managedObject.autoScrape = Connection.AutoScrape.values()[(it.autoImport ?: 0L).toInt()]
                managedObject.lastScrapeDate = it.timestamp?.let { seconds -> PlatformDate(seconds * 1000) }
                managedObject.lastScrapeSuccessDate = it.successTimestamp?.let { seconds -> PlatformDate(seconds * 1000) }
            }
            is Budget2 -> (row as Budget).let {
                managedObject.income = Decimal(it.income ?: java.math.BigDecimal.ZERO)
                managedObject.incomeLock = it.incomeLock ?: false
                managedObject.outcome = Decimal(it.outcome ?: java.math.BigDecimal.ZERO)
                managedObject.outcomeLock = it.outcomeLock ?: false
                managedObject.isIncomeForecast = it.isIncomeForecast ?: false
                managedObject.isOutcomeForecast = it.isOutcomeForecast ?: false
            }
            is InstrumentRate2 -> managedObject.rate = Decimal((row as InstrumentRate).rate ?: java.math.BigDecimal.ONE)
            is NotificationEntity -> (row as Notification).let {
                NotificationTypeCodes.getType(it.type)?.let { type -> managedObject.type = type }
                managedObject.date = date(it.date)
                managedObject.shown = date(it.shown)
                managedObject.message = it.message
            }
        }
    }

    private fun fillAccount(account: AccountEntity, row: Account, context: ManagedObjectContext) {
        account.company = ref(context, Model.COMPANY, row.company)
        account.connection = ref(context, Model.CONNECTION, row.pluginConnection)
        account.instrument = ref<Instrument2>(context, Model.INSTRUMENT, row.instrument)!!
        account.role = ref(context, Model.USER, row.role)
        account.type = when (row.type) {
            "ccard" -> AccountEntity.Type.CARD
            null -> AccountEntity.Type.CASH
            else -> AccountEntity.Type.valueOf(row.type.uppercase(Locale.ROOT))
        }
        account.title = row.title ?: ""
        account.balance = Decimal(row.balance)
        account.creditLimit = Decimal(row.creditLimit)
        account.startBalance = Decimal(row.startBalance)
        account.openingAmount = if (row.type in Account.typesWithoutStartBalance()) Decimal(row.startBalance) else null
        account.pendingBalanceDiff = row.balanceSyncedData?.let { Json.decode(AccountEntity.PendingBalanceDiff.serializer(), it) }
        account.balanceCorrectionType = AccountEntity.BalanceCorrectionType.parse(row.balanceCorrectionType)!!
        account.isInBalance = row.inBalance ?: true
        account.isArchived = row.archive ?: false
        account.isSavings = row.savings ?: false
        account.isSmsRecognitionEnabled = row.enableSMS ?: false
        account.syncIds = row.syncIds?.toList()
        account.openingDate = date(row.startDate)
        account.capitalization = row.capitalization
        account.interestRate = row.percent
        account.endDateOffset = row.endDateOffset
        account.endDateOffsetInterval = row.endDateOffsetInterval
        account.payoffStep = row.payoffStep
        account.payoffInterval = row.payoffInterval
        account.gracePeriodEndDate = date(row.gracePeriodEndDate)
        account.totalAmountDue = row.totalAmountDue
    }

    private fun fillMoneyObject(operation: MoneyObjectEntity, row: MoneyObject, context: ManagedObjectContext) {
        operation.income = Decimal(row.income ?: java.math.BigDecimal.ZERO)
        operation.incomeAccount = ref<AccountEntity>(context, Model.ACCOUNT, row.incomeAccount)!!
        operation.outcome = Decimal(row.outcome ?: java.math.BigDecimal.ZERO)
        operation.outcomeAccount = ref<AccountEntity>(context, Model.ACCOUNT, row.outcomeAccount)!!
        operation.comment = row.comment
        operation.payee = row.payee
        operation.merchant = ref(context, Model.MERCHANT, row.merchant)
        operation.tag = (row.tags as Set<*>?)?.mapNotNull { ref<Tag2>(context, Model.TAG, it) }?.ifEmpty { null }
        if (operation is ReminderEntity) {
            val reminder = row as Reminder
            operation.interval = reminder.interval?.let { PeriodLength(PeriodUnit.valueOf(it.uppercase(Locale.ROOT)), (reminder.step ?: 1L).toInt()) }
        }
        if (operation is MoneyOperationEntity) {
            val money = row as MoneyOperation
            operation.date = PlatformDate(money.date)
            operation.state = when (money.state) {
                "deleted" -> MoneyOperationEntity.State.DELETED
                "planned" -> MoneyOperationEntity.State.PLANNED
                "processed" -> MoneyOperationEntity.State.PROCESSED
                else -> MoneyOperationEntity.State.INSERTED
            }
        }
        if (operation is ReminderMarkerEntity) {
            val marker = row as ReminderMarker
            operation.reminder = ref<ReminderEntity>(context, Model.REMINDER, marker.reminder)!!
            operation.isForecast = marker.isForecast ?: false
        }
        if (operation is TransactionEntity) {
            val transaction = row as Transaction
            operation.created = PlatformDate((transaction.created ?: transaction.stamp ?: 0L) * 1000)
            operation.mcc = transaction.mcc
            operation.hold = transaction.hold
            operation.incomeBankId = transaction.incomeBankID
            operation.outcomeBankId = transaction.outcomeBankID
            operation.location = if (transaction.latitude != null && transaction.longitude != null)
                Location(transaction.latitude, transaction.longitude) else null
            operation.incomeInvoice = transaction.opIncome?.let { sum ->
                ref<Instrument2>(context, Model.INSTRUMENT, transaction.opIncomeInstrument)?.let { Amount(Decimal(sum), it) }
            }
            operation.outcomeInvoice = transaction.opOutcome?.let { sum ->
                ref<Instrument2>(context, Model.INSTRUMENT, transaction.opOutcomeInstrument)?.let { Amount(Decimal(sum), it) }
            }
            operation.qrCode = transaction.qrCode
            operation.originalPayee = transaction.originalPayee
            operation.originalMerchantJson = transaction.originalMerchantJson
            operation.viewed = transaction.viewed ?: true
            operation.source = TransactionEntity.Source.values().firstOrNull { it.name.equals(transaction.source, true) }
            operation.reminderMarker = ref(context, Model.REMINDER_MARKER, transaction.reminderMarker)
        }
    }

    companion object {
        @JvmStatic
        fun tableClassFor(model: Model): Class<out ObjectTable> = when (model) {
            Model.ACCOUNT -> Account::class.java
            Model.BUDGET -> Budget::class.java
            Model.CHALLENGE -> Challenge::class.java
            Model.COMPANY -> Company::class.java
            Model.CONNECTION -> PluginConnection::class.java
            Model.INSTRUMENT -> Instrument::class.java
            Model.INSTRUMENT_RATE -> InstrumentRate::class.java
            Model.MERCHANT -> Merchant::class.java
            Model.NOTIFICATION -> Notification::class.java
            Model.REMINDER -> Reminder::class.java
            Model.REMINDER_MARKER -> ReminderMarker::class.java
            Model.TAG -> Tag::class.java
            Model.TRANSACTION -> Transaction::class.java
            Model.USER -> User::class.java
        }
    }
}
