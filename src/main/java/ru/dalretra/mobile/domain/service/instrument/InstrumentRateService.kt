/*
 * Gathers rate requests in a locked pending list and, after three seconds with no new request,
 * sends the whole batch to the API from a background coroutine. A failed batch is put back in the
 * list, and a successful one is written to the repository. The companion converts sums between
 * instruments. It prefers a cross rate through the user's currency taken from the rate cache, and
 * falls back to the ratio of the instruments' own rates.
 */
package ru.dalretra.mobile.domain.service.instrument

import app.budget.Instrument2 as Instrument
import app.budget.InstrumentRate2 as InstrumentRate
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import range.DateRange
import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

class InstrumentRateService(
    private val repositoryProvider: () -> Repository?,
    private val api: InstrumentRateApi,
    backgroundContext: CoroutineContext
) : InstrumentSyncService {

    /**
     * Only the latest job is kept, and each new request cancels the previous job before it fires.
     */
    private var prefetchJob: Job? = null
    private val lock = ReentrantLock()
    private val scope: CoroutineScope = CoroutineScope(backgroundContext)
    /**
     * Guarded by lock and swapped for a fresh list when a batch is taken, so requests added during
     * a fetch go into the next batch.
     */
    private var pendingRates = ArrayList<InstrumentRateApi.Predicate>()

    override fun syncInstrument(baseInstrumentId: String, quoteInstrumentId: String, dates: DateRange<PlatformDate>) {
        // An empty range adds nothing and does not restart the timer.
        if (dates.isEmpty) return

        lock.withLock {
            pendingRates.add(
                InstrumentRateApi.Predicate(
                    baseInstrumentId = baseInstrumentId,
                    quoteInstrumentId = quoteInstrumentId,
                    fromDate = dates.start,
                    toDate = dates.end
                )
            )
            // restart the wait so that requests arriving close together go out in one batch
            prefetchJob?.cancel()
            prefetchJob = scope.launch {
                delay(3000) // 3 seconds
                val pending = lock.withLock {
                    // Taking the list and replacing it happen in one locked step, so no request is
                    // lost or sent twice.
                    pendingRates.also { pendingRates = ArrayList() }
                }
                // Skips the API call when the list was already taken.
                if (pending.isEmpty()) return@launch
                val rates = api.fetchRates(pending)
                when (rates) {
                    is Either.Left -> {
                        lock.withLock {
                            // No new job is launched here, so these requests go out with the batch
                            // scheduled by the next syncInstrument call.
                            pendingRates.addAll(pending) // возвращаем задачи в очередь
                        }
                    }
                    is Either.Right -> saveRates(rates.value)
                }
            }
        }
    }

    private fun saveRates(rates: List<InstrumentRateDto>) {
        if (rates.isEmpty()) return
        val repository = repositoryProvider() ?: return
        // Keyed by rate id; when several DTOs share an id, only the first is kept.
        val map = rates
            .groupBy { InstrumentRate.buildId(it.baseInstrumentIdText, it.quoteInstrumentIdText, it.parsedDate) }
            .mapValues { (_, rates) -> rates.first() }
            .toMutableMap()

        val context = ManagedObjectContext(repository)
        val predicate = InstrumentRatePredicate(map.keys)
        val existRates: List<InstrumentRate> =
            context.fetch(FetchRequest(InstrumentRate::class, predicate, emptySet(), emptyList(), 0, 0))
        // Existing rows are updated in place and removed from the map, so only ids not found
        // remain for insertion.
        existRates.forEach {
            val rate = map[it.id] ?: return@forEach
            it.rate = rate.rateDecimal
            map.remove(it.id)
        }
        // An object the fetch missed but the context already holds is reused; otherwise a new one
        // is inserted under that id.
        map.forEach { (k, v) ->
            val mcoRate = (context.findObject(ManagedObjectId(Model.INSTRUMENT_RATE, k))
                ?: context.insert(ManagedObjectId(Model.INSTRUMENT_RATE, k))) as InstrumentRate
            mcoRate.rate = v.rateDecimal
        }
        // All updates and inserts are saved together in one call.
        context.save()
    }

    companion object {
        fun convert(
            sum: Decimal,
            instrument: Instrument,
            toInstrument: Instrument,
            date: PlatformDate
        ): Decimal {
            // A zero sum returns zero without any rate lookup.
            if (sum.signum() == 0) return Decimal.zero
            if (toInstrument == instrument) return sum
            val context = toInstrument.context
            // используем кросс-курс, если он есть, либо обычный
            val rate: Decimal = getCrossRate(
                context,
                instrument.id,
                toInstrument.id,
                context.user.currency.id,
                date
            ) ?: divide(instrument.rate, toInstrument.rate)
            // Example: a sum of 10 at a rate of 0.9 gives 9.
            val result = sum * rate
            return result
        }

        private fun getCrossRate(
            context: ManagedObjectContext,
            currencyId1: String,
            currencyId2: String,
            currencyIdBridge: String,
            date: PlatformDate
        ): Decimal? {
            val rate1 = getRate(context, currencyId1, currencyIdBridge, date) ?: return null
            val rate2 = getRate(context, currencyId2, currencyIdBridge, date) ?: return null
            // Both rates are against the bridge currency, so their ratio is the direct rate; 90
            // and 100 give 0.9.
            return divide(rate1, rate2)
        }

        private fun getRate(
            context: ManagedObjectContext,
            currencyId1: String,
            currencyId2: String,
            date: PlatformDate
        ): Decimal? {
            // Equal ids give rate 1, so an instrument that is the bridge currency itself needs no
            // cache entry.
            if (currencyId1 == currencyId2) return Decimal(1)
            val rate = InstrumentRateCache.getInstance(context).getRate(
                currencyId1,
                currencyId2,
                date
            )
            // Null when the cache has no rate for this pair and date, which makes getCrossRate
            // return null.
            return rate?.rate
        }

        /**
         * A zero divisor yields zero instead of throwing, so a zero rate turns the converted sum
         * into zero.
         */
        private fun divide(a: Decimal, b: Decimal): Decimal = if (b.signum() == 0) Decimal.zero else a / b
    }
}
