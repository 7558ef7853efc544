/*
 * Connects to the Play billing client, turns its SKU details into priced subscription products,
 * starts purchases and sends purchase receipts to the receipt verifier. Callers are expected to
 * run setupBillingServiceIfNeeded before any query, and purchase does so itself. Results of a
 * purchase arrive in onPurchasesUpdated, which stores each Play purchase in purchasesByOrderId and
 * runs savePurchases. It then resumes the continuations waiting in pendingPurchaseQueries under
 * the matching product ids. Connection, purchase lists and per-product purchases are kept as
 * shared deferred jobs, so callers that arrive while one is active await the same result.
 */
package ru.dalretra.android.infrastructure.payments.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import amount.Currency2
import app.budget.Instrument2
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import amount.Amount
import domain.api.ProlongResponseBody as ReceiptResponse
import ru.dalretra.android.infrastructure.payments.billing.Purchase as PurchaseRecord
import ru.dalretra.mobile.util.Either
import ru.dalretra.android.DalreTra
import ru.dalretra.android.domain.Analytics
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.predicate.NamePredicate
import ru.dalretra.mobile.domain.period.PeriodLength
import ru.dalretra.mobile.domain.period.PeriodUnit
import ru.dalretra.mobile.domain.service.subscription.Subscription
import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl
import ru.dalretra.mobile.domain.service.subscription.SubscriptionException
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService
import ru.dalretra.mobile.domain.service.subscription.billing.BillingService
import ru.dalretra.mobile.platform.Decimal

/** What a purchase flow ends with: the server's answer to the receipt, or why it failed. */
internal typealias PurchaseData = Either<Throwable, ReceiptResponse>

/**
 * The service registers itself as the client's purchases listener, so every purchase outcome,
 * including ones the app did not start, comes back through onPurchasesUpdated.
 */
@Suppress("TooManyFunctions")
class GooglePlayBillingService internal constructor(
    internal val coroutineContext: CoroutineContext,
    private val contextProvider: () -> Repository?,
    private val receiptVerifier: SubscriptionPurchaseService,
    private val subscriptionCache: SubscriptionCacheImpl
) : BillingService, PurchasesUpdatedListener {

    // A var because setupBillingServiceIfNeeded builds a new client, with the same listener, when
    // this one is disconnected.
    internal var billingClient = BillingClient.newBuilder(DalreTra.getAppContext())
        .setListener(this)
        .enablePendingPurchases()
        .build()
    // Shared connection attempt: while it is active, callers await it instead of starting another;
    // a completed or failed job is replaced on the next call.
    @Volatile
    internal var setupJob: Deferred<Unit>? = null
    // Same reuse rule as setupJob, for the current list of purchases returned by getPurchases.
    @Volatile
    internal var purchasesJob: Deferred<List<PurchaseRecord>>? = null
    // Keyed by the whole set of requested product ids, so each distinct set is a separate entry.
    internal var skuDetailsCache = ConcurrentHashMap<Set<String>, Deferred<Either<Throwable, List<SubscriptionProduct>>>>()
    // One purchase job per lowercase product id; a second purchase of the same product while its
    // job is active gets that job's result.
    internal var purchaseJobs = ConcurrentHashMap<String, Deferred<Either<Throwable, ReceiptResponse>>>()
    // Keyed by order id, so the same order is never handled by two jobs at once.
    internal var handlePurchaseJobs = ConcurrentHashMap<String, Deferred<*>>()
    // Looked up by the lowercase product id in purchase.
    internal val productDetailsMap = ConcurrentHashMap<String, SkuDetails>() // product id -> details
    // handlePurchase does nothing for an order that has no entry here.
    internal val purchasesByOrderId = ConcurrentHashMap<String, Purchase>() // orderId -> purchase
    // Keyed by product id (sku); onPurchasesUpdated resumes each entry once and removes it.
    internal val pendingPurchaseQueries: ConcurrentHashMap<String, CancellableContinuation<Either<Throwable, ReceiptResponse>>> =
        ConcurrentHashMap()

    // Suspends until ConnectionListener resumes the continuation with the client's setup result;
    // startConnection is called from a coroutine launched on coroutineContext.
    internal suspend fun connectBillingClient(): BillingResult = try {
        suspendCancellableCoroutine { continuation ->
            CoroutineScope(coroutineContext).launch {
                billingClient.startConnection(ConnectionListener(continuation))
            }
        }
    } catch (e: CancellationException) {
        // Cancellation while waiting is returned as an ordinary SERVICE_UNAVAILABLE result instead
        // of being rethrown.
        BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
            .build()
    }

    internal fun finishPurchaseHandling() {
    }

    // Matches each product to details by lowercase id. E.g. id "Pro_M" with fullPriceProductId
    // "pro_full": details "pro_m" at 4_990_000 micros gives price 4.99, details "pro_full" at
    // 9_990_000 gives fullPrice 9.99. If only "pro_full" exists, the product takes id "pro_full"
    // with price 9.99 and no fullPrice. Products with neither entry are left out.
    internal fun fillProducts(
        products: List<SubscriptionProduct>,
        details: Map<String, SkuDetails>
    ) = buildList {
        // Null when no repository is available, in which case no instrument lookup is done.
        val context = contextProvider()?.let { ManagedObjectContext(it) }
        // Used both when the user has no currency and when a currency code has no matching
        // instrument.
        val defaultInstrument = context?.user?.currency?.toData() ?: Instrument2.Data("2", "RUB", "₽")
        // without a context every currency falls back to the default instrument
        val findInstrument: (String) -> Instrument2.Data = if (context != null) {
            { currencyCode: String -> findInstrumentByCurrency(currencyCode, context) ?: defaultInstrument }
        } else {
            GooglePlayBillingServiceFillProductsFindInstrumentClosure2(defaultInstrument)
        }
        products.forEach { product ->
            val fullPriceProduct = details[product.id.lowercase()]
            val discountedPriceProduct = details[product.fullPriceProductId?.lowercase()]
            // Micros are divided by one million, e.g. 1_990_000 becomes 1.99.
            val price = fullPriceProduct?.let {
                Amount(
                    Decimal(it.priceAmountMicros / 1_000_000.0),
                    findInstrument(it.priceCurrencyCode)
                )
            }
            val fullPrice = discountedPriceProduct?.let {
                Amount(
                    Decimal(it.priceAmountMicros.toDouble() / 1_000_000),
                    findInstrument(it.priceCurrencyCode)
                )
            }
            add(
                when {
                    // price is non-null here because it was built from fullPriceProduct; the
                    // introductory price is zero in the same currency, paired with the trial
                    // length.
                    fullPriceProduct != null -> product.copy(
                        price = price!!,
                        fullPrice = fullPrice,
                        introductoryPrice = Amount(Decimal.zero, findInstrument(fullPriceProduct.priceCurrencyCode)),
                        introductoryPricePeriod = fullPriceProduct.parseTrialPeriod()
                    )
                    // fullPriceProductId is non-null here, since discountedPriceProduct was found
                    // under it, and fullPrice was built from that entry.
                    discountedPriceProduct != null -> product.copy(
                        id = product.fullPriceProductId!!,
                        price = fullPrice!!,
                        fullPrice = null,
                        fullPriceProductId = null,
                        introductoryPrice = Amount(Decimal.zero, findInstrument(discountedPriceProduct.priceCurrencyCode)),
                        introductoryPricePeriod = discountedPriceProduct.parseTrialPeriod()
                    )
                    else -> null
                } ?: return@forEach
            )
        }
    }

    // Reads freeTrialPeriod as an ISO 8601 duration such as "P1W" or "P1M2W" and adds up its
    // parts; returns null when there is no trial.
    private fun SkuDetails.parseTrialPeriod(): PeriodLength? {
        val trialPeriod = freeTrialPeriod

        if (trialPeriod.isEmpty()) return null

        // Each match is digits plus one letter: "P1M2W" yields "1M" and then "2W", and the leading
        // "P" has no digits so it is skipped.
        val pattern = Pattern.compile("\\d+\\w")
        val periodMatcher = pattern.matcher(trialPeriod)

        var sumPeriod: PeriodLength? = null
        while (periodMatcher.find()) {
            val value = periodMatcher.group()

            // The last character is the unit and the digits before it are the count; a unit other
            // than Y, M, W or D gives null, which sumPeriods ignores.
            val type = value[value.length - 1]
            val count = (value.substring(0, value.length - 1)).toInt()

            sumPeriod = sumPeriods(sumPeriod,
                when (type) {
                    'Y' -> PeriodLength(PeriodUnit.YEAR, count)
                    'M' -> PeriodLength(PeriodUnit.MONTH, count)
                    'W' -> PeriodLength(PeriodUnit.WEEK, count)
                    'D' -> PeriodLength(PeriodUnit.DAY, count)
                    else -> null
                }
            )
        }

        return sumPeriod
    }

    /**
     * Components of one unit add up in that unit; mixed units add up in days.
     */
    private fun sumPeriods(sum: PeriodLength?, period: PeriodLength?): PeriodLength? = when {
        // A null on either side keeps the other, so unknown parts do not reset the running sum;
        // e.g. 1M then 2M gives 3M, while 1W then 3D is converted through days.
        sum == null -> period
        period == null -> sum
        sum.unit == period.unit -> PeriodLength(sum.unit, sum.length + period.length)
        else -> PeriodLength(PeriodUnit.DAY, sum.days + period.days)
    }

    // Finds a stored instrument whose name equals the currency code; null when none matches, and
    // fillProducts then falls back to its default.
    internal fun findInstrumentByCurrency(currency: String, context: ManagedObjectContext): Instrument2.Data? {
        val predicate = NamePredicate(
            names = setOf(currency)
        )
        val instrument = context.fetch(
            FetchRequest(
                Instrument2::class,
                predicate,
                setOf(),
                listOf(),
                1,
                0
            )
        ).firstOrNull() as Instrument2?

        return instrument?.toData()
    }

    // Joins with ", " into a JSON array, e.g. "[{...}, {...}]"; a Play purchase with two SKUs
    // contributes its originalJson twice, once per record.
    private fun getPurchasesJson(purchases: List<PurchaseRecord>): String =
        "[" + purchases.joinToString { it.originalJson } + "]"

    // Only a purchase known in purchasesByOrderId, in PURCHASED state and not yet acknowledged,
    // gets a handling job; any other case returns without error.
    internal suspend fun handlePurchase(purchase: PurchaseRecord, isFirstAttempt: Boolean = false) {
        val existingHandleJob = handlePurchaseJobs[purchase.orderId]
        if (existingHandleJob != null && existingHandleJob.isActive) {
            // join waits for the running job but does not receive its result or its exception.
            return existingHandleJob.join()
        }

        val googlePurchase = purchasesByOrderId[purchase.orderId] ?: return
        if (googlePurchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        if (googlePurchase.isAcknowledged) {
            return
        }

        // coroutineScope waits for the job; an exception thrown by the job fails the scope and is
        // rethrown here, which is what savePurchases catches.
        coroutineScope {
            // Stored before it runs, so a concurrent call for the same order id finds it active
            // and joins it.
            handlePurchaseJobs[purchase.orderId] = async(
                block = GooglePlayBillingServiceHandlePurchaseClosure2x1(
                    isFirstAttempt,
                    this@GooglePlayBillingService,
                    googlePurchase,
                    purchase
                )
            )
        }

        finishPurchaseHandling()
    }

    // Revenue is logged in micros for a quantity of 1, flagged as a trial when freeTrialPeriod is
    // not empty; nothing is logged without details.
    internal fun logPurchaseAnalytics(skuDetails: SkuDetails?, purchase: PurchaseRecord) {
        skuDetails?.apply {
            Analytics.getInstance().logRevenue(
                priceAmountMicros,
                priceCurrencyCode,
                sku,
                freeTrialPeriod.isNotEmpty(),
                1,
                "Google Play",
                purchase.orderId
            )
        }
    }

    internal fun logPaymentStart() { Analytics.getInstance().logEvent("payment.start", null) }

    // Only results that isFailure reports are logged, with their response code.
    internal fun logPaymentError(billingResult: BillingResult) {
        if (billingResult.isFailure) {
            Analytics.getInstance().logEvent("payment.error", mapOf("code" to billingResult.responseCode))
        }
    }

    // One record per SKU, each carrying the same order id, purchase time and original JSON.
    internal fun Purchase.toPurchaseRecords(): List<PurchaseRecord> = skus
        .map { productId -> PurchaseRecord(orderId, productId, purchaseTime, originalJson) }
        .sortedWith(PurchaseComparator())

    // Suspends until ProductsQueryCallback resumes the continuation; cancellation is rethrown as
    // BillingProductsFetchException with the ERROR code.
    internal suspend fun queryProducts(skus: Collection<String>, skuType: String): List<SkuDetails> {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skus.toList())
            .setType(skuType)
            .build()

        return try {
            suspendCancellableCoroutine { continuation ->
                CoroutineScope(coroutineContext).launch {
                    billingClient.querySkuDetailsAsync(
                        params,
                        ProductsQueryCallback(continuation, this@GooglePlayBillingService)
                    )
                }
            }
        } catch (e: CancellationException) {
            throw BillingProductsFetchException(BillingException.ResponseCode.ERROR, e.message ?: "", e)
        }
    }

    // Same pattern as queryProducts, with PurchasesQueryCallback and
    // BillingPurchasesFetchException.
    internal suspend fun queryPurchases(skuType: String): List<Purchase> = try {
        suspendCancellableCoroutine { continuation ->
            CoroutineScope(coroutineContext).launch {
                billingClient.queryPurchasesAsync(
                    skuType,
                    PurchasesQueryCallback(continuation, this@GooglePlayBillingService)
                )
            }
        }
    } catch (e: CancellationException) {
        throw BillingPurchasesFetchException(BillingException.ResponseCode.ERROR, e.message ?: "", e)
    }

    // The receipt is verified first: a Left result gives VerificationFailed, and a response
    // without a user gives NotAuthorized. Non-renewable records are handled at once, and those
    // that throw BillingException are dropped. E.g. A("x.renewable", t=100), B("y", t=200),
    // C("z.renewable", t=300): B is handled, then C is tried with isAutoRenew, and A only if C
    // fails.
    internal suspend fun savePurchases(
        purchases: List<PurchaseRecord>,
        isAutoRenew: Boolean = false
    ): Either<Throwable, ReceiptResponse> {
        val receiptJson = getPurchasesJson(purchases)

        val authResult = receiptVerifier.applyPromo(receiptJson, false)
        val result = when (authResult) {
            is Either.Left -> return Either.Left(SubscriptionException.VerificationFailed())
            is Either.Right -> authResult.value
        }
        if (result.user == null) {
            return Either.Left(SubscriptionException.NotAuthorized())
        }

        val handledPurchases = mutableListOf<PurchaseRecord>()
        for (purchase in purchases) {
            // A product counts as renewable when its sku contains "renewable"; renewable records
            // skip this first pass and are all kept for the loop below.
            if (!purchase.sku.contains("renewable")) {
                try {
                    handlePurchase(purchase)
                } catch (e: BillingException) {
                    continue
                }
            }
            handledPurchases.add(purchase)
        }
        // the latest renewable purchase that is handled successfully completes the saving
        while (true) {
            // Newest first by purchaseTime; the loop ends when the list is empty.
            val purchase = handledPurchases.maxByOrNull(PurchaseRecord::purchaseTime) ?: break
            if (!purchase.sku.contains("renewable")) {
                handledPurchases.remove(purchase)
                continue
            }
            try {
                handlePurchase(purchase, isAutoRenew)
                // Only the order that was handled has its cache entry cleared, and the verifier's
                // result is returned.
                subscriptionCache.clear(purchase.orderId)
                return Either.Right(result)
            } catch (e: BillingException) {
                handledPurchases.remove(purchase)
            }
        }
        return Either.Left(SubscriptionException.Message("No handled purchases"))
    }

    // Returns at once when the client is ready; otherwise it reuses an active setupJob or creates
    // a new lazy one, which starts when awaited.
    internal suspend fun setupBillingServiceIfNeeded() {
        if (billingClient.isReady) {
            return
        }
        coroutineScope {
            val job = synchronized(this) {
                // A null, completed or failed job is replaced, so a failed connection is retried
                // on the next call.
                if (setupJob == null || (setupJob?.isActive != true)) {
                    // a disconnected client is replaced with a newly built one
                    if (billingClient.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
                        billingClient = BillingClient.newBuilder(DalreTra.getAppContext())
                            .setListener(this@GooglePlayBillingService)
                            .enablePendingPurchases()
                            .build()
                    }
                    setupJob = async(
                        start = CoroutineStart.LAZY,
                        block = GooglePlayBillingServiceSetupBillingServiceIfNeededJobClosure2x1x1(this@GooglePlayBillingService)
                    )
                }
                setupJob!!
            }
            // An exception from the setup job is rethrown here to the caller.
            job.await()
        }
    }

    // Returns the current purchases through a shared lazy job, reused while active and replaced
    // after it completes.
    suspend fun getPurchases(): List<PurchaseRecord> = coroutineScope {
        val job = synchronized(this) {
            if (purchasesJob == null ||
                (purchasesJob?.isActive != true)
            ) {
                purchasesJob = async(
                    start = CoroutineStart.LAZY,
                    block = GooglePlayBillingServiceGetPurchasesJobClosure2x1x1(this@GooglePlayBillingService)
                )
                // The completion handler runs once the job finishes, whether it succeeded or
                // failed.
                purchasesJob!!.invokeOnCompletion(
                    GooglePlayBillingServiceGetPurchasesJobClosure2x1x2(this@GooglePlayBillingService)
                )
            }
            purchasesJob!!
        }
        job.await()
    }

    // Suspends until the launched block resumes the continuation with the cancellation result.
    override suspend fun cancelRenewal(subscription: Subscription): Either<Throwable, Unit> =
        suspendCancellableCoroutine { continuation ->
            CoroutineScope(coroutineContext).launch(
                block = GooglePlayBillingServiceCancelRenewalClosure2x1(continuation, subscription)
            )
        }

    // Any failure of getPurchases is returned as Left instead of being thrown.
    override suspend fun queryPurchases(): Either<Throwable, String> = try {
        Either.Right(getPurchasesJson(getPurchases()))
    } catch (e: Throwable) {
        Either.Left(e)
    }

    // A failed result is logged only while some purchase is waiting for an answer.
    override fun onPurchasesUpdated(billingResult: BillingResult, responsePurchases: List<Purchase>?) {
        if (pendingPurchaseQueries.isNotEmpty()) {
            logPaymentError(billingResult)
        }
        // Every Play purchase is stored by order id before records are made, so handlePurchase can
        // later find it.
        val purchases: List<PurchaseRecord> = synchronized(this) {
            if (!responsePurchases.isNullOrEmpty()) {
                responsePurchases.forEach { purchasesByOrderId[it.orderId] = it }
                responsePurchases.flatMap { it.toPurchaseRecords() }
            } else {
                emptyList()
            }
        }

        // An empty or null list means the flow ended without purchases, so every waiting purchase
        // is resumed with the client's debug message and removed.
        if (purchases.isEmpty()) {
            // The same lock as the resume block below, so draining and resuming never interleave.
            synchronized(pendingPurchaseQueries) {
                while (pendingPurchaseQueries.isNotEmpty()) {
                    val key = pendingPurchaseQueries.keys.first()
                    pendingPurchaseQueries[key]?.resume(
                        Either.Left(
                            SubscriptionException.Message(billingResult.debugMessage)
                        )
                    )
                    pendingPurchaseQueries.remove(key)
                }
            }

            return
        }

        // Taken before saving, so only purchases waiting at this moment are resumed with this
        // save's result.
        val billingKeys = purchases.mapNotNull { purchase ->
            purchase.sku.takeIf { pendingPurchaseQueries.containsKey(it) }
        }

        // savePurchases suspends, so it runs in a new coroutine and this listener callback returns
        // at once.
        CoroutineScope(coroutineContext).launch {
            val result = savePurchases(purchases)
            synchronized(pendingPurchaseQueries) {
                billingKeys.forEach { productId ->
                    pendingPurchaseQueries[productId]?.resume(result)
                }
                pendingPurchaseQueries.keys.removeAll(billingKeys)
            }
        }
    }

    // Connects if needed, makes sure details for the product are loaded, then awaits the shared
    // purchase job for its lowercase id.
    override suspend fun purchase(product: SubscriptionProduct, userId: String?): Either<Throwable, ReceiptResponse> = coroutineScope {
        try {
            setupBillingServiceIfNeeded()
        } catch (e: Throwable) {
            // A setup failure with no message is reported as "Store connection error".
            return@coroutineScope Either.Left(SubscriptionException.Message(e.message ?: "Store connection error"))
        }
        val productId = product.id.lowercase()
        var details = productDetailsMap[productId]
        if (details == null) {
            // A Right result is taken to mean productDetailsMap now holds the id; the !! fails if
            // it does not.
            when (consumePurchases(listOf(product))) {
                is Either.Left -> return@coroutineScope Either.Left(SubscriptionException.ProductsNotLoaded())
                is Either.Right -> details = productDetailsMap[productId]!!
            }
        }

        // Locking on the map makes the check and the insert one step, so concurrent calls for one
        // product create only one job.
        synchronized(purchaseJobs) {
            if (purchaseJobs[productId] == null || (purchaseJobs[productId]?.isActive != true)) {
                // Logged only when a new job is created, not when a caller joins an active one.
                logPaymentStart()
                // Lazy, so it starts only at the await below.
                purchaseJobs[productId] = async(
                    start = CoroutineStart.LAZY,
                    block = GooglePlayBillingServicePurchaseJobClosure2x1x1(
                        this@GooglePlayBillingService,
                        productId,
                        details,
                        userId
                    )
                )
                purchaseJobs[productId]!!.invokeOnCompletion(
                    GooglePlayBillingServicePurchaseJobClosure2x1x2(this@GooglePlayBillingService)
                )
            }
            purchaseJobs[productId]!!
        }.await()
    }

    override suspend fun consumePurchases(products: List<SubscriptionProduct>): Either<Throwable, List<SubscriptionProduct>> =
        coroutineScope(GooglePlayBillingServiceUpdateProductsClosure2(products, this))

    companion object {

        // Returns null when setup fails with BILLING_UNAVAILABLE or SERVICE_UNAVAILABLE. Any other
        // BillingException still returns the service, whose next setup call builds a new job and
        // tries again. Other exceptions propagate.
        suspend fun instance(
            context: CoroutineContext,
            contextProvider: () -> Repository?,
            receiptVerifier: SubscriptionPurchaseService,
            subscriptionCache: SubscriptionCacheImpl
        ): GooglePlayBillingService? {
            val service = withContext(
                context,
                GooglePlayBillingServiceCompanionInstanceInstanceClosure(
                    context,
                    contextProvider,
                    receiptVerifier,
                    subscriptionCache
                )
            )
            return try {
                service.setupBillingServiceIfNeeded()
                service
            } catch (e: BillingException) {
                if (
                    e.responseCode == BillingException.ResponseCode.BILLING_UNAVAILABLE ||
                    e.responseCode == BillingException.ResponseCode.SERVICE_UNAVAILABLE
                ) {
                    null
                } else {
                    service
                }
            }
        }
    }
}
