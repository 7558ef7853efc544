/*
 * Converts a plugin's JavaScript transaction object into a PluginTransaction. It returns Left with
 * a tagged error message on the first failed check, or Right with the result. parse picks one of
 * two formats: a flat object with income/outcome fields, turned into up to two movements, or an
 * object with a movements array holding one or two movement objects. Both paths then read date,
 * hold, merchant and comment from the top-level object. Each nested JS property or object obtained
 * along the way is handed to closeValue, mostly in finally blocks, so this happens on success, on
 * Left returns and on exceptions.
 */
package ru.dalretra.android.zenplugin

import java.util.Date
import location.Location as Location2
import ru.dalretra.android.zenplugin.JsValues.closeValue
import ru.dalretra.android.zenplugin.JsValues.getConvertedValue
import ru.dalretra.android.zenplugin.JsValues.isPropertyEmpty
import ru.dalretra.android.zenplugin.JsValues.parseJsDate
import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSValue
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.plugin.PluginMerchant
import ru.dalretra.mobile.data.plugin.PluginTransaction
import ru.dalretra.mobile.domain.plugin.PluginEnvironment
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isNullOrZero
import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.util.Either.Left
import ru.dalretra.mobile.util.Either.Right

/**
 * Holds no parsing state. accountHandler is used only by findAccount to resolve account id strings
 * in the flat format.
 */
class TransactionJsonParser(private val accountHandler: PluginEnvironment) {

    /**
     * The presence of a movements property alone selects the movements format, even when its value
     * is not an array. getMovements then rejects it with [TMO] rather than falling back to the
     * flat format.
     */
    fun parse(json: JSObject): Either<String, PluginTransaction> {
        return if (json.hasProperty("movements"))
            json.parseTransactionWithMovements()
        else
            json.parseSimpleTransaction()
    }

    /**
     * Checks run in a fixed order, and each runs only if the earlier ones passed, so only the
     * first error is reported. The order is signs and zeros, then account presence and transfer
     * rules, then operation amounts. Date and merchant errors can surface only after all of these
     * pass.
     */
    private fun JSObject.parseSimpleTransaction(): Either<String, PluginTransaction> {
        val id: String? = JsValueReader.readString(this, "id")
        val incomeBankId = JsValueReader.readString(this, "incomeBankID")
        val outcomeBankId = JsValueReader.readString(this, "outcomeBankID")

        // Missing or unreadable amounts count as zero, so an object with neither field fails
        // [TSZ].
        val income = JsValueReader.readDecimal(this, "income") ?: Decimal.ZERO
        val outcome = JsValueReader.readDecimal(this, "outcome") ?: Decimal.ZERO

        var errorString = id.checkIncomeAndOutcome(income, outcome)

        val incomeAccountId = JsValueReader.readString(this, "incomeAccount")
        val outcomeAccountId = JsValueReader.readString(this, "outcomeAccount")
        if (errorString == null)
            errorString = id.checkTransferAccounts(incomeAccountId, outcomeAccountId, income, outcome)

        // op is the income-side operation amount, and opOutcome comes back negated. For example,
        // opOutcome 10 with a currency gives sum -10, which is why checkOperationAmounts treats a
        // positive opOutcome sum (a raw negative value) as invalid.
        val op = parseAmount(false)
        val opOutcome = parseAmount(true)

        if (errorString == null)
            errorString = id.checkOperationAmounts(op?.sum, opOutcome?.sum)

        if (errorString != null)
            return Left(errorString)

        // Each side's bank id falls back to the transaction id. Outcome is stored negated, so
        // outcome 50 yields a movement sum of -50. A side with no account, or with neither a
        // non-zero amount nor an operation amount, becomes null.
        val incomeMovement = createMovement(incomeBankId ?: id, findAccount(incomeAccountId), op, income)
        val outcomeMovement = createMovement(outcomeBankId ?: id, findAccount(outcomeAccountId), opOutcome, outcome.negate())

        // Unlike the movements format, a missing date is not an error here: parseDate falls back
        // to created or to the current time.
        val parsedDate = parseDate(id)
        @Suppress("IfThenToElvis")
        val date = if (parsedDate is Left)
            return parsedDate
        else (parsedDate as Right<PlatformDate>).value

        // In this format the merchant fields sit on the transaction object itself.
        val merchant = parseMerchant(id).run {
            if (this is Left)
                return this
            (this as Right<PluginMerchant?>).value
        }

        var hold = JsValueReader.readBoolean(this, "hold")
        // A pure income, e.g. income 100 with outcome 0, discards any hold flag the plugin
        // supplied.
        if (income.signum() > 0 && (outcome.signum() == 0 || outcomeAccountId == null))
            hold = null

        val comment = JsValueReader.readString(this, "comment")
        return Right(
                PluginTransaction(
                        pairMovements(incomeMovement, outcomeMovement),
                        date,
                        hold,
                        merchant,
                        comment)
        )
    }

    /**
     * Only the movements array is validated before construction. The id used in later error
     * messages is the first movement's id, and the date is mandatory here.
     */
    private fun JSObject.parseTransactionWithMovements(): Either<String, PluginTransaction> {
        val movementsProperty = property("movements")
        var movementsObject: JSObject? = null
        // The movements property and its object view are closed in finally whether getMovements
        // succeeds, returns Left or throws. getMovements closes the array it derives itself.
        val movementsChecked = try {
            if (movementsProperty != null && movementsProperty.isObject() == true)
                movementsObject = movementsProperty.toObject()
            getMovements(movementsObject)
        } finally {
            closeValue(movementsProperty)
            closeValue(movementsObject)
        }
        val movements = if (movementsChecked is Left)
            return movementsChecked
        else (movementsChecked as Right<Pair<PluginTransaction.Movement, PluginTransaction.Movement?>>).value

        val id = movements.first.id
        val hold = JsValueReader.readBoolean(this, "hold")
        // A missing date and an unconvertible date both end in [TDA], with no fallback to created
        // or the current time.
        val date = getConvertedValue(Date::class.java, this, "date") as Date?
                ?: return Left("[TDA] Invalid transaction $id date format")

        val merchantProperty = property("merchant")
        var merchantObject: JSObject? = null
        // merchant is optional. When the property is absent or not an object, merchantChecked is
        // null, and the as? cast below turns that into a null merchant rather than an error.
        val merchantChecked = try {
            if (merchantProperty != null && merchantProperty.isObject() == true) {
                merchantObject = merchantProperty.toObject()
                merchantObject?.parseMerchant(id)
            } else null
        } finally {
            closeValue(merchantProperty)
            closeValue(merchantObject)
        }
        val merchant = merchantChecked.run {
            if (this is Left)
                return this
            (this as? Right<PluginMerchant?>)?.value
        }

        return Right(
                PluginTransaction(
                        movements,
                        PlatformDate(date.time),
                        hold,
                        merchant,
                        JsValueReader.readString(this, "comment")
                )

        )
    }

    /**
     * A merchant is built only when a title is found, but mcc and coordinates are validated first.
     * A bad mcc or location therefore fails the transaction even when no merchant would be
     * produced.
     */
    private fun JSObject.parseMerchant(id: String?): Either<String, PluginMerchant?> {
        val mcc: Int? = try {
            val mcc = JsValueReader.readInteger(this, "mcc")
            checkMcc(mcc, id)?.let {
                return Left(it)
            }
            mcc
        } catch (ignored: NumberFormatException) {
            return Left("[TMC] Invalid transaction $id. MCC should be null or integer")
        }

        val title = parseTitle()
        val location = parseLocation(id)
                .run {
                    if (this is Left)
                        return this
                    (this as Right<Location2?>).value
                }

        var merchant: PluginMerchant? = null
        if (title != null) {
            merchant = PluginMerchant(title, mcc, location, JsValueReader.readString(this, "category"))
        }
        return Right(merchant)
    }

    /**
     * Reads at most the first two array elements, ignoring any further movements. The second
     * movement is null when the array has one element, and the derived array is closed on every
     * return path.
     */
    private fun getMovements(movements: JSObject?): Either<String, Pair<PluginTransaction.Movement, PluginTransaction.Movement?>> {
        if (movements == null || !movements.isArray())
            return Left("[TMO] Invalid transaction. Transaction.movements must be non-empty array")

        val jsArray = movements.toJSArray()

        if (jsArray.isEmpty())
            return Left("[TMO] Invalid transaction. Transaction must have at least one movement.").also {
                closeValue(jsArray)
            }

        val movement1 = parseMovement(jsArray.propertyAtIndex(0))

        if (movement1 is Left)
            return movement1.also {
                closeValue(jsArray)
            }

        val movement2: Either<String, PluginTransaction.Movement>? =
                if (jsArray.size > 1) parseMovement(jsArray.propertyAtIndex(1))
                else null
        if (movement2 is Left)
            return movement2.also {
                closeValue(jsArray)
            }
        closeValue(jsArray)

        return Right(
                Pair((movement1 as Right<PluginTransaction.Movement>).value,
                        (movement2 as? Right<PluginTransaction.Movement>)?.value)
        )
    }

    /**
     * The incoming value and its object view are closed before each return, so callers must not
     * use movement afterwards. account is required, while invoice, sum and fee may all be missing.
     */
    private fun parseMovement(movement: JSValue?): Either<String, PluginTransaction.Movement> {
        if (movement == null || movement.isObject() != true) {
            closeValue(movement)
            return Left("[TMO] Invalid transaction. Movement should be an object.")
        }
        val jsObject = movement.toObject()

        val id = JsValueReader.readString(jsObject, "id")

        val accountProperty = jsObject.property("account")
        var accountObject: JSObject? = null
        val accountChecked = try {
            if (accountProperty != null && accountProperty.isObject() == true)
                accountObject = accountProperty.toObject()
            parseAccountReference(accountObject, id)
        } finally {
            closeValue(accountProperty)
            closeValue(accountObject)
        }
        val account = accountChecked.run {
            if (this is Left) {
                closeValue(jsObject)
                closeValue(movement)
                return this
            }
            (this as Right<PluginTransaction.AccountReference>).value
        }

        val invoiceProperty = jsObject.property("invoice")
        var invoiceObject: JSObject? = null
        val opIncome = try {
            if (invoiceProperty != null && invoiceProperty.isObject() == true)
                invoiceObject = invoiceProperty.toObject()
            parseSumAmount(invoiceObject)
        } finally {
            closeValue(invoiceProperty)
            closeValue(invoiceObject)
        }
        val income = JsValueReader.readDecimal(jsObject, "sum")
        val fee = JsValueReader.readDecimal(jsObject, "fee")

        closeValue(jsObject)
        closeValue(movement)

        return Right(PluginTransaction.Movement(id, account, opIncome, income, fee))
    }

    /**
     * An id property takes precedence: if present it must read as a non-null string, it yields
     * ById, and the other fields are not read. Otherwise instrument is required, while type,
     * syncIds and company.id are optional. account is closed in the outer finally on every path.
     */
    private fun parseAccountReference(account: JSObject?, id: String?): Either<String, PluginTransaction.AccountReference> {
        if (account == null)
            return Left("[TAI] Invalid transaction $id. Account should be object.")
        try {
            if (account.hasProperty("id")) {
                val accountId = JsValueReader.readString(account, "id")
                        ?: return Left("[TAC] Invalid transaction $id. Account id should not be null")

                return Right(PluginTransaction.AccountReference.ById(accountId))
            }

            val instrument = JsValueReader.readString(account, "instrument")
                    ?: return Left("[TAC] Invalid transaction $id. Account instrument should not be null")

            val type = JsValueReader.readString(account, "type")
            val syncIdsProperty = account.property("syncIds")
            var syncIdsObject: JSObject? = null
            val syncIds = try {
                if (syncIdsProperty != null && syncIdsProperty.isObject() == true)
                    syncIdsObject = syncIdsProperty.toObject()
                parseSyncIds(syncIdsObject)
            } finally {
                closeValue(syncIdsProperty)
                closeValue(syncIdsObject)
            }
            var companyId: String? = null

            val companyProperty = account.property("company")
            var companyObject: JSObject? = null
            try {
                // company contributes only its id. A company value that is not an object leaves
                // companyId null.
                if (companyProperty != null && companyProperty.isObject() == true) {
                    companyObject = companyProperty.toObject()
                    if (companyObject != null)
                        companyId = JsValueReader.readString(companyObject, "id")
                }
            } finally {
                closeValue(companyProperty)
                closeValue(companyObject)
            }

            return Right(PluginTransaction.AccountReference.ByData(instrument, type, syncIds, companyId))
        } finally {
            closeValue(account)
        }
    }

    /**
     * Returns null when syncIds is absent or not an array, but an empty list for an empty array.
     * Each element is stored through toString, and items that are not JSValue are skipped.
     */
    private fun parseSyncIds(syncIds: JSObject?): List<String>? {
        syncIds ?: return null
        if (!syncIds.isArray()) return null

        val list = ArrayList<String>()
        val jsArray = syncIds.toJSArray()
        for (item in jsArray) {
            val value = item as? JSValue
            if (value != null)
                list.add(value.toString())
            closeValue(value)
        }
        closeValue(jsArray)
        return list
    }

    /**
     * Delegates id resolution to the environment. A null id gives null, which makes createMovement
     * drop that side.
     */
    private fun findAccount(accountId: String?): PluginTransaction.AccountReference? {
        if (accountId != null)
            return accountHandler.parseAccountReference(accountId)
        return null
    }

    // The movement bound to an account id goes first
    private fun pairMovements(op1: PluginTransaction.Movement?, op2: PluginTransaction.Movement?): Pair<PluginTransaction.Movement, PluginTransaction.Movement?> {
        // If neither movement refers to an account by id, both are discarded and emptyMovement
        // becomes the only movement. Otherwise the other movement, possibly null, is second. For
        // example, a null income movement with a ById outcome movement gives (outcome, null).
        var movement1: PluginTransaction.Movement?
        var movement2: PluginTransaction.Movement?

        if (op1.isById())
            movement1 = op1
        else if (op2.isById())
            movement1 = op2
        else
            return Pair(emptyMovement(), null)

        movement2 = if (movement1 == op1) op2 else op1

        return Pair(movement1!!, movement2)
    }

    private fun PluginTransaction.Movement?.isById(): Boolean {
        return this?.account is PluginTransaction.AccountReference.ById
    }

    /**
     * opOutcome arrives already negated by parseAmount, so both conditions reject a raw negative
     * value. Null amounts pass.
     */
    private fun String?.checkOperationAmounts(opIncome: Decimal?, opOutcome: Decimal?): String? {
        if (opIncome != null && opIncome.signum() < 0 || opOutcome != null && opOutcome.signum() > 0)
            return "[TON] Invalid transaction $this. opIncome and opOutcome should be null or non-negative"
        return null
    }

    /**
     * Both account ids are required. Equal ids describe a single-account operation and accept a
     * zero side. Different ids are a transfer and need both sides positive, so income 100 and
     * outcome 0 between accounts A and B fails [TTS].
     */
    private fun String?.checkTransferAccounts(incomeAccountId: String?, outcomeAccountId: String?, income: Decimal, outcome: Decimal): String? {
        if (incomeAccountId == null || outcomeAccountId == null) {
            val which = if (incomeAccountId == null) "incomeAccount" else "outcomeAccount"
            return "[TEA] Invalid transaction $this. $which is required and must be a string."
        }
        if (incomeAccountId != outcomeAccountId) {
            if (income.signum() == 0 || outcome.signum() == 0) {
                return "[TTS] Invalid transaction $this. " +
                        "Transfer transaction with incomeAccount != outcomeAccount " +
                        "should have income > 0 and outcome > 0"
            }
        }
        return null
    }

    /**
     * Runs first, so the later checks can assume both amounts are non-negative and at least one is
     * positive.
     */
    private fun String?.checkIncomeAndOutcome(income: Decimal, outcome: Decimal): String? {
        if (income.signum() < 0 || outcome.signum() < 0)
            return "[TSN] Invalid transaction $this. Income and outcome should be non-negative"
        if (income.signum() == 0 && outcome.signum() == 0)
            return "[TSZ] Invalid transaction $this. Transaction should have either income > 0 or outcome > 0"
        return null
    }

    /**
     * Bounds are exclusive: a latitude of exactly 90.0 or a longitude of exactly -180.0 is
     * rejected, while 0.0, 0.0 passes.
     */
    private fun checkCoordinates(latitude: Double, longitude: Double, id: String?): String? {
        if (latitude <= -90.0 || latitude >= 90.0 || longitude <= -180.0 || longitude >= 180.0)
            return "[TCO] Invalid transaction $id coordinates"
        return null
    }

    /**
     * An mcc property that isPropertyEmpty reports as non-empty, yet did not read as an integer,
     * is an error. An absent or empty one gives a null mcc.
     */
    private fun JSObject.checkMcc(mcc: Int?, id: String?): String? {
        if (!isPropertyEmpty(this, "mcc") && mcc == null)
            return "[TMC] Invalid transaction $id. MCC should be null or integer"
        return null
    }

    /**
     * A movement needs an account plus a non-zero operation amount or sum. fee is never set in the
     * flat format.
     */
    private fun createMovement(id: String?, account: PluginTransaction.AccountReference?, operationAmount: PluginTransaction.Amount?, sum: Decimal?): PluginTransaction.Movement? {
        if (account != null && ((operationAmount != null && operationAmount.sum != Decimal.ZERO) || (sum != null && sum != Decimal.ZERO)))
            return PluginTransaction.Movement(id, account, operationAmount, sum, null)
        return null
    }

    /**
     * A date that is present but fails parseJsDate gives [TDA]. An absent or empty date falls
     * through to the fallbacks below.
     */
    private fun JSObject.parseDate(id: String?): Either<String, PlatformDate> {
        val dateCreated = getConvertedValue(Date::class.java, this, "created") as Date?
        val parsedDateRaw = parseJsDate(this, "date")
        val parsedDate = parsedDateRaw?.first
        if (parsedDate == null && !isPropertyEmpty(this, "date"))
            return Left("[TDA] Invalid transaction $id date format")
        // The parsed date wins when there is no creation date or when it is flagged to
        val date = when {
            dateCreated == null -> parsedDate ?: Date()
            parsedDate != null && parsedDateRaw?.second == true -> parsedDate
            else -> dateCreated
        }
        return Right(PlatformDate(date))
    }

    /**
     * Reads opIncome/opIncomeInstrument or opOutcome/opOutcomeInstrument. The amount is kept only
     * if it is non-zero and the whitespace-normalized currency is non-null; otherwise that side
     * has no operation amount.
     */
    private fun JSObject.parseAmount(outcome: Boolean): PluginTransaction.Amount? {
        val opField = if (outcome) "opOutcome" else "opIncome"
        val instrumentField = "${opField}Instrument"
        var operationIncome = JsValueReader.readDecimal(this, opField)
        if (outcome && operationIncome != null) {
            operationIncome = operationIncome.negate()
        }
        val operationCurrency = ZenUtils.normalizeWhitespace(JsValueReader.readString(this, instrumentField))
        return if (operationIncome != null && operationIncome.signum() != 0 && operationCurrency != null) {
            PluginTransaction.Amount(operationIncome, operationCurrency)
        } else null
    }

    /**
     * An invoice counts only when it has both a non-zero sum and an instrument; otherwise the
     * movement has no invoice amount.
     */
    private fun parseSumAmount(invoice: JSObject?): PluginTransaction.Amount? {
        if (invoice == null)
            return null
        val sum = JsValueReader.readDecimal(invoice, "sum")
        val instrument = JsValueReader.readString(invoice, "instrument")
        if (!sum.isNullOrZero() && instrument != null)
            return PluginTransaction.Amount(sum!!, instrument)
        return null
    }

    /**
     * payee is preferred over fullTitle, and either one gives a Full title. Only when both are
     * missing does title, with optional country and city, give a Parsed title.
     */
    private fun JSObject.parseTitle(): PluginMerchant.Title? {
        val title = JsValueReader.readString(this, "title")
        val fullTitle = JsValueReader.readString(this, "payee") ?: JsValueReader.readString(this, "fullTitle")
        return if (fullTitle != null) {
            PluginMerchant.Title.Full(fullTitle)
        } else if (title != null) {
            PluginMerchant.Title.Parsed(title, JsValueReader.readString(this, "country"), JsValueReader.readString(this, "city"))
        } else null
    }

    /**
     * A location property takes precedence over top-level latitude and longitude. If it exists but
     * is not an object, the top-level fields are not read and the result is null. Coordinates
     * count only when both are present.
     */
    private fun JSObject.parseLocation(id: String?): Either<String, Location2?> {
        var latitude: Number? = null
        var longitude: Number? = null
        if (hasProperty("location")) {
            val propertyLocation = property("location")
            var l: JSObject? = null
            try {
                if (propertyLocation != null && propertyLocation.isObject() == true) {
                    l = propertyLocation.toObject()
                    if (l != null) {
                        latitude = JsValueReader.readDouble(l, "latitude")
                        longitude = JsValueReader.readDouble(l, "longitude")
                    }
                }
            } finally {
                closeValue(propertyLocation)
                closeValue(l)
            }
        } else {
            latitude = JsValueReader.readDouble(this, "latitude")
            longitude = JsValueReader.readDouble(this, "longitude")
        }
        if (latitude != null && longitude != null) {
            checkCoordinates(latitude.toDouble(), longitude.toDouble(), id)?.let {
                return Left(it)
            }
            return Right(Location2(latitude.toDouble(), longitude.toDouble()))
        }
        return Right(null)
    }

    /**
     * Wraps the negated underlying value in a new Decimal. Used for outcome sums and for
     * opOutcome.
     */
    private fun Decimal.negate(): Decimal = Decimal(value.negate())

    /**
     * A movement with no id and no amounts, returned by pairMovements when neither side refers to
     * an account by id.
     */
    private fun emptyMovement() = PluginTransaction.Movement(null, PluginTransaction.AccountReference.ByData(""), null, null, null)

}
