/*
 * Turns an asynchronous client (the controlaouth DalreTraAPI, which exposes Rx singles and
 * callbacks) into the blocking calls this repository interface expects, plus a few suspend
 * helpers. Most methods follow one pattern: create a CountDownLatch and an AtomicReference,
 * subscribe with closures that receive both, wait on the latch, then return what the reference
 * holds. QR-code parsing also removes duplicate work: a shared map of broadcast channels lets
 * concurrent callers for the same code wait on one request. Receipt JSON is turned into
 * TransactionReceipt objects, and account-sharing tokens are turned into short dynamic links.
 */
package ru.dalretra.android.data.repository

import amount.Amount
import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import app.budget.Instrument2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import ru.dalretra.android.infrastructure.network.NetworkHosts
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.TransactionReceipt
import ru.dalretra.android.tableobjects.User
import ru.dalretra.android.zenplugin.JsValueReader
import ru.dalretra.mobile.data.dto.Poll
import ru.dalretra.mobile.data.dto.Receipt
import ru.dalretra.mobile.data.dto.SuggestContract
import ru.dalretra.mobile.data.dto.Suggestion
import ru.dalretra.mobile.data.dto.UserContract
import ru.dalretra.mobile.data.remoteconfig.RemoteConfig
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.toDate
import ru.dalretra.mobile.data.error.CreateUserError
import ru.dalretra.mobile.util.Either
import java.math.BigDecimal
import java.nio.charset.Charset
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Singleton, so the channels map below is shared by every caller in the process.
 */
object DalreTraAPI : ru.dalretra.mobile.data.repository.DalreTraAPI {
    // QR codes being parsed right now; concurrent callers wait on the same channel
    private val channels = ConcurrentHashMap<String, BroadcastChannel<Any>>()

    /**
     * Blocks the calling thread until ResultLatchCallback counts down the latch. A callback that
     * never fires leaves the caller waiting forever, because await has no timeout.
     */
    override fun sync(): Either<String, Unit> {
        val latch = CountDownLatch(1)
        val result = AtomicReference<Either<String, Unit>?>()
        val callback = ResultLatchCallback(result, latch)
        ru.dalretra.android.controlaouth.DalreTraAPI.sync(callback)
        latch.await()
        // A null reference means the callback counted down without storing a result. That case is
        // reported with the same exception Kotlin throws for an unset lateinit property.
        return result.get() ?: throw UninitializedPropertyAccessException("lateinit property result has not been initialized")
    }

    /**
     * Suspends instead of blocking: ContinuationCallback resumes the coroutine when the underlying
     * sync finishes, and the resumed value is returned untyped.
     */
    suspend fun awaitSync(): Any = suspendCoroutine { continuation -> ru.dalretra.android.controlaouth.DalreTraAPI.sync(ContinuationCallback(continuation)) }

    /** Sends what was saved locally to the server and returns when that sync has ended. */
    suspend fun awaitFlushing() {
        awaitSync()
    }

    /**
     * All three sharing calls share one helper and differ only by endpoint. The cast only narrows
     * the generic type, and erasure means it is not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun enableSharingForAccount(accountId: AccountId): Either<String, String> {
        return updateSharingSettingsForAccount(accountId, "/v9/share/account/") as Either<String, String>
    }

    @Suppress("UNCHECKED_CAST")
    override fun disableSharingForAccount(accountId: AccountId): Either<String, Unit> {
        return updateSharingSettingsForAccount(accountId, "/v9/share/account/?delete") as Either<String, Unit>
    }

    @Suppress("UNCHECKED_CAST")
    override fun fetchSharedAccountLink(accountId: AccountId): Either<String, String?> {
        return updateSharingSettingsForAccount(accountId, "/v9/share/account/?get") as Either<String, String?>
    }

    /**
     * The request runs on the IO scheduler and its results are delivered on the main thread. One
     * of the two closures fills the result and releases the latch.
     */
    override fun getAuthCode(): Either<Unit, String?> {
        val latch = CountDownLatch(1)
        val result = AtomicReference<Either<Unit, String?>?>()
        ru.dalretra.android.controlaouth.DalreTraAPI.requestOauthCode()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                DalreTraAPIGetAuthCodeClosure(result, latch)::invoke,
                DalreTraAPIGetAuthCodeClosure2(result, latch)::invoke
            )
        latch.await()
        return result.get() ?: throw UninitializedPropertyAccessException("lateinit property result has not been initialized")
    }

    /**
     * Unlike getAuthCode, no schedulers are set, so the closures run on whatever thread
     * requestBotCode emits on.
     */
    override fun getBotCode(): Either<Unit, String?> {
        val latch = CountDownLatch(1)
        val result = AtomicReference<Either<Unit, String?>?>()
        ru.dalretra.android.controlaouth.DalreTraAPI.requestBotCode()
            .subscribe(
                DalreTraAPIGetBotCodeClosure(result, latch)::invoke,
                DalreTraAPIGetBotCodeClosure2(result, latch)::invoke
            )
        latch.await()
        return result.get() ?: throw UninitializedPropertyAccessException("lateinit property result has not been initialized")
    }

    /**
     * The user is serialized to a string and reparsed as JSONObject so that login and password can
     * be set to explicit JSON nulls and app info can be added before posting.
     */
    override fun registerChildUser(user: UserContract): Either<CreateUserError, String> {
        val jsonString = Json.encode(UserContract.serializer(), user)
        val json = JSONObject(jsonString)
        json.put("login", JSONObject.NULL)
        json.put("password", JSONObject.NULL)
        ru.dalretra.android.controlaouth.DalreTraAPI.addAppInfo(json)
        val result = AtomicReference<Either<CreateUserError, String>?>()
        // The response body is mapped into a User table object before it reaches the success
        // closure.
        ru.dalretra.android.controlaouth.DalreTraAPI.post("/v8/user/", json)
            .map { response -> ObjectTable.importFromJson(User::class.java, response) as User }
            .subscribe(
                DalreTraAPIRegisterChildUserClosure2(result)::invoke,
                DalreTraAPIRegisterChildUserClosure3(result)::invoke
            )
        return result.get() ?: throw UninitializedPropertyAccessException("lateinit property result has not been initialized")
    }

    /**
     * Returns null if serialization or the request throws, or if any single item fails to parse.
     * It returns an empty list only when the server array is empty.
     */
    override fun suggest(transactions: List<SuggestContract>): List<Suggestion>? {
        val result = mutableListOf<Suggestion>()
        val array = try {
            val data = serializeSuggestContracts(transactions)
            // The request is made with a timeout value of 60; its unit depends on suggestV9.
            ru.dalretra.android.controlaouth.DalreTraAPI.suggestV9(data, 60L)
        } catch (x: Throwable) {
            return null
        }
        // The range is inclusive. For a 3-item array itemsCount is 2 and indexes 0..2 are read;
        // for an empty array the range 0..-1 is empty.
        val itemsCount = array.length() - 1
        (0..itemsCount).forEach {
            try {
                val item = array.getJSONObject(it)
                // getString throws when id is missing, which falls through to the outer catch and
                // discards the whole result.
                val id = item.getString("id")
                val payee = JsValueReader.readJsonString(item, "payee")
                val merchantVenue = JsValueReader.readJsonString(item, "merchantVenue")
                val merchant = JsValueReader.readJsonString(item, "merchant")
                // A missing "tag" array and an empty one both become null, so callers never see an
                // empty tag list.
                val tags = try {
                    item.getJSONArray("tag").let { array -> (0 until array.length()).map { index -> array.getString(index) } }
                        .ifEmpty { null }
                } catch (x: Exception) {
                    null
                }
                // A missing transfer object or a missing accounts array gives a null transfer
                // instead of failing the item; an empty accounts array becomes null accounts.
                val transfer = try {
                    val transfer = item.getJSONObject("transfer")
                    val type = JsValueReader.readJsonString(transfer, "type")
                    val accounts = transfer.getJSONArray("accounts").let { array -> (0 until array.length()).map { index -> array.getString(index) } }
                    Suggestion.Transfer(type, accounts.ifEmpty { null })
                } catch (x: Exception) {
                    null
                }
                result.add(
                    Suggestion(
                        id = id,
                        payee = payee,
                        merchantId = merchant,
                        merchantVenueId = merchantVenue,
                        tagIds = tags,
                        transfer = transfer
                    )
                )
            } catch (x: Throwable) {
                return null
            }
        }
        return result
    }

    /**
     * The timeout is in milliseconds. A timeout or error reaches the second closure, which gets
     * only the latch, so the method returns null.
     */
    override fun getWizardPoll(timeout: Long): Poll? {
        val latch = CountDownLatch(1)
        val result = AtomicReference<Poll?>()
        ru.dalretra.android.controlaouth.DalreTraAPI.requestObservable("GET", "/poll/?type=wizard", null)
            .timeout(timeout, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DalreTraAPIGetWizardPollClosure(result, latch)::invoke, DalreTraAPIGetWizardPollClosure2(latch)::invoke)
        latch.await()
        return result.get()
    }

    /**
     * Posts the chosen option for the poll under the same timeout and null-on-failure pattern as
     * getWizardPoll.
     */
    override fun sendPollAnswer(pollId: String, optionId: String, timeout: Long): Poll? {
        val json = JSONObject()
        json.put("id", pollId)
        json.put("optionId", optionId)
        val latch = CountDownLatch(1)
        val result = AtomicReference<Poll?>()
        ru.dalretra.android.controlaouth.DalreTraAPI.post("/poll/", json)
            .timeout(timeout, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DalreTraAPISendPollAnswerClosure(result, latch)::invoke, DalreTraAPISendPollAnswerClosure2(latch)::invoke)
        latch.await()
        return result.get()
    }

    /**
     * A null timeout means no timeout operator is added, so the call waits as long as the request
     * takes.
     */
    override fun fetchUserSettings(timeout: Long?): RemoteConfig? {
        val latch = CountDownLatch(1)
        val result = AtomicReference<RemoteConfig?>()
        var single = ru.dalretra.android.controlaouth.DalreTraAPI.post("/settings/", null)
        if (timeout != null) {
            single = single.timeout(timeout, TimeUnit.MILLISECONDS)
        }
        single
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DalreTraAPIFetchUserSettingsClosure(result, latch)::invoke, DalreTraAPIFetchUserSettingsClosure2(latch)::invoke)
        latch.await()
        return result.get()
    }

    /**
     * A cached receipt is returned right away with no network call or channel.
     */
    override fun parseQrCode(qrCode: String): Either<String, Receipt> {
        TransactionReceipt.cache[qrCode]?.let {
            return Either.Right(toReceipt(it as TransactionReceipt))
        }
        val result = AtomicReference<Either<String, Receipt>?>()
        // Checking for and inserting a channel must happen as one step; otherwise two callers
        // could each create a channel and both start a parse. The pair's Boolean tells whether
        // this caller owns the request.
        val result2 = synchronized(channels) {
            if (channels.containsKey(qrCode)) {
                channels.getValue(qrCode) to false
            } else {
                // A capacity of 1 holds a single result for the waiting subscribers.
                val newChannel = BroadcastChannel<Any>(1)
                channels[qrCode] = newChannel
                newChannel to true
            }
        }
        val (channel, shouldProcess) = result2
        if (shouldProcess) {
            // Only the first caller for a code starts the parse. The closure is given the shared
            // result and the QR code.
            ru.dalretra.android.controlaouth.DalreTraAPI.parseQrCode(qrCode)
                .subscribe(DalreTraAPIParseQrCodeClosure(result as AtomicReference<Either<String, Any>?>, qrCode)::invoke)
            runBlocking(block = DalreTraAPIParseQrCodeClosure2(channel as BroadcastChannel<Either<String, Any>>, result as AtomicReference<Either<String, Any>?>))
            // Removed only after the owner's blocking wait returns, so later callers for the same
            // code start a fresh parse unless the receipt is already cached.
            channels.remove(qrCode)
        } else {
            // Callers that are not the owner block until the owner's result reaches them through
            // the shared channel.
            runBlocking(block = DalreTraAPIParseQrCodeClosure3(channel as BroadcastChannel<Either<String, Any>>, result as AtomicReference<Either<String, Any>?>))
        }
        return result.get() ?: throw UninitializedPropertyAccessException("lateinit property result has not been initialized")
    }

    /**
     * Builds a JSON array by hand because the merchant is encoded with kotlinx serialization while
     * the other fields go through JSONObject.
     */
    private fun serializeSuggestContracts(suggestContracts: List<SuggestContract>): ByteArray {
        val builder = StringBuilder()
        builder.append("[")
        suggestContracts.forEach {
            // A length above 1 means something follows the opening bracket, so a comma separator
            // is needed.
            if (builder.length > 1) {
                builder.append(",")
            }
            val json = JSONObject()
            ObjectTable.putJsonValue(json, "id", it.id)
            ObjectTable.putJsonValue(json, "date", DateHelper.formatUtcTimestamp(it.date.toDate()))
            ObjectTable.putJsonValue(json, "accountId", it.accountId)
            json.put("sum", it.sum.value)
            ObjectTable.putJsonValue(json, "originalAmount", it.invoice?.let { invoice -> invoiceToJson(invoice) })
            ObjectTable.putJsonValue(json, "comment", it.comment)
            val merchant = it.merchant
            if (merchant == null) {
                ObjectTable.putJsonValue(json, "merchant", null)
                builder.append(json.toString())
            } else {
                // Merchant is serialized separately and spliced in before the closing brace
                builder.append(json.toString())
                // Drops the closing brace of the object just appended. For example,
                // {"id":"a","sum":5} becomes {"id":"a","sum":5,"merchant":{…}} after the append
                // below.
                builder.delete(builder.length - 1, builder.length)
                builder.append(",\"merchant\":${Json.encode(SuggestContract.Merchant.serializer(), merchant)}}")
            }
        }
        builder.append("]")
        return builder.toString().toByteArray(Charset.forName("utf-8"))
    }

    /**
     * Returns Left("could not fetch data") when no JSON came back or it has no token. It returns
     * Right(null) when the token cannot be read as a string, Left when building the short link
     * throws, and otherwise Right with the short link.
     */
    private fun updateSharingSettingsForAccount(accountId: AccountId, endPoint: String): Either<String, Any?> {
        val latch = CountDownLatch(1)
        val result = AtomicReference<JSONObject?>()
        // The error closure receives only the latch, so a failed request leaves the reference null
        // and takes the "could not fetch data" branch.
        ru.dalretra.android.controlaouth.DalreTraAPI.post(endPoint, accountId.toJson())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                DalreTraAPIUpdateSharingSettingsForAccountClosure(result, latch)::invoke,
                DalreTraAPIUpdateSharingSettingsForAccountClosure2(latch)::invoke
            )
        latch.await()
        val json = result.get()
        if (json != null && json.has("token")) {
            val token = ObjectTable.getJsonValue(String::class.java, json, "token") ?: return Either.Right(null)
            val link = try {
                // runBlocking bridges to the suspend link builder, which is run by the closure
                // with the token.
                runBlocking(block = DalreTraAPIUpdateSharingSettingsForAccountLinkClosure(token))
            } catch (e: Throwable) {
                return Either.Left("could not create short link")
            }
            return Either.Right(link)
        }
        return Either.Left("could not fetch data")
    }

    /**
     * Builds a long dynamic link in two steps, optionally with Android and iOS app parameters,
     * then asks Firebase to shorten it. UNGUESSABLE or SHORT sets the suffix style of the short
     * link.
     */
    suspend fun createDynamicLink(uri: String, skipAppParameters: Boolean = false, unguessable: Boolean = false): String {
        val builder = FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLink(Uri.parse(uri))
            .setDynamicLinkDomain("links.example")
        if (!skipAppParameters) {
            builder
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder("com.example.android").build())
                .setIosParameters(DynamicLink.IosParameters.Builder("com.example.ios").setAppStoreId("APP_STORE_ID").build())
        }
        val link = builder.buildDynamicLink()
        val task = FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLongLink(link.uri)
            .buildShortDynamicLink(if (unguessable) ShortDynamicLink.Suffix.UNGUESSABLE else ShortDynamicLink.Suffix.SHORT)
        // Suspends until the Firebase task completes; a failed task throws out of this function.
        val result = task.await()
        return result.shortLink.toString().replace("links.example", "${NetworkHosts.hostResolver.webHost}/sl")
    }

    /**
     * Returns null for null input, a missing date, or a sum that fails
     * ZenUtils.isAtLeastOneHundredth. Every receipt it returns is marked processed.
     */
    internal fun parseReceipt(value: JSONObject?): TransactionReceipt? {
        if (value == null) {
            return null
        }
        val sum = ObjectTable.getJsonValue(BigDecimal::class.java, value, "sum")
        val date = ObjectTable.getJsonValue(Date::class.java, value, "date")
        if (date == null || !ZenUtils.isAtLeastOneHundredth(sum)) {
            return null
        }
        val receipt = TransactionReceipt()
        receipt.processed = true
        // The !! relies on the check above having rejected a null sum.
        receipt.sum = sum!!
        receipt.date = date
        receipt.payee = ObjectTable.getJsonValue(String::class.java, value, "payee")
        receipt.inn = ObjectTable.getJsonValue(String::class.java, value, "inn")
        receipt.address = ObjectTable.getJsonValue(String::class.java, value, "address")
        receipt.cardSum = ObjectTable.getJsonValue(BigDecimal::class.java, value, "cardSum")
        receipt.cashSum = ObjectTable.getJsonValue(BigDecimal::class.java, value, "cashSum")
        // Card and cash sums that fail the same check are stored as null instead of being kept as
        // tiny values.
        if (!ZenUtils.isAtLeastOneHundredth(receipt.cardSum)) receipt.cardSum = null
        if (!ZenUtils.isAtLeastOneHundredth(receipt.cashSum)) receipt.cashSum = null
        // A missing or non-array "items" field, or an empty one, still returns the receipt, just
        // without items.
        val items = try {
            value.getJSONArray("items")
        } catch (x: Throwable) {
            return receipt
        }
        if (items == null || items.length() == 0) {
            return receipt
        }
        receipt.items = ArrayList<TransactionReceipt.Item>().apply {
            (0 until items.length()).forEach {
                // Entries that are not objects, have no name, or have a sum failing the check are
                // skipped one by one rather than failing the receipt.
                kotlin.runCatching { items.getJSONObject(it) }
                    .getOrNull()
                    ?.let { json ->
                        val name = ObjectTable.getJsonValue(String::class.java, json, "name")
                        val itemSum = ObjectTable.getJsonValue(BigDecimal::class.java, json, "sum")
                        if (name != null && ZenUtils.isAtLeastOneHundredth(itemSum)) {
                            TransactionReceipt.Item().also { item ->
                                item.name = name
                                item.sum = itemSum!!
                                item.price = ObjectTable.getJsonValue(BigDecimal::class.java, json, "price")
                                item.quantity = ObjectTable.getJsonValue(BigDecimal::class.java, json, "quantity")
                            }
                        } else {
                            null
                        }
                    }
                    ?.let { add(it) }
            }
        }
        return receipt
    }

    /**
     * Encodes the original amount as its numeric sum plus the instrument id, for the
     * originalAmount field of a suggestion request.
     */
    private fun invoiceToJson(invoice: Amount<Instrument2>) =
        JSONObject().apply {
            put("sum", invoice.sum.value)
            ObjectTable.putJsonValue(this, "instrument", invoice.instrument.id)
        }
}
