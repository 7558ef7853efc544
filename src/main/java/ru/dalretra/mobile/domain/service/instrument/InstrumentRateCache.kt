/*
 * Caches instrument rates for each base/quote pair and loads windows of days from the managed
 * object context on demand. Each pair has two indexes: the first marks loaded date ranges with
 * LOWER and UPPER borders, and the second maps dates to rates. getRate checks whether the search
 * day already lies inside a loaded range. If it does not, getRate splits a day budget between the
 * days up to the search day and the days after it, fetches both sides, and asks an
 * InstrumentSyncService repository to sync when coverage falls short. It then records the new
 * borders and returns the nearest cached rate.
 */
package ru.dalretra.mobile.domain.service.instrument

import app.budget.InstrumentRate2 as InstrumentRate
import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.range.index.BinarySearchListIndex
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.daysSince as differenceInDays
import ru.dalretra.mobile.platform.plusDays
import ru.dalretra.mobile.platform.startOfDay

class InstrumentRateCache(
    private val context: ManagedObjectContext,
    private val now: PlatformDate,
) {
    private var maxAgeDays = 365
    /**
     * Keys have the form "base#quote"; for each pair, first holds the loaded-range borders and
     * second holds rates by date.
     */
    private val indexes = HashMap<String, Pair<BinarySearchListIndex, BinarySearchListIndex>>()
    /**
     * Fixed when the cache is created, so the cut-off for "tomorrow" does not move while the
     * instance lives.
     */
    private val tomorrow = now.plusDays(1)

    fun getRate(baseInstrumentId: String, quoteInstrumentId: String, date: PlatformDate): InstrumentRate? {
        // A pair of identical instruments never has a rate and is not looked up.
        if (baseInstrumentId == quoteInstrumentId) return null
        // The search moves to the start of the day and is never later than tomorrow.
        val searchDate = minOf(tomorrow, date.startOfDay())
        val instrumentRatesIndexes = indexes.getOrPut("$baseInstrumentId#$quoteInstrumentId") {
            Pair(BinarySearchListIndex(), BinarySearchListIndex())
        }
        val ceilingEntry = instrumentRatesIndexes.first.ceilingEntry(searchDate.plusDays(1))
        val floorEntry = instrumentRatesIndexes.first.floorEntry(searchDate)
        // The day counts as loaded only when the nearest border at or before it is LOWER and the
        // next border after it is UPPER.
        if (floorEntry?.value != BorderType.LOWER || ceilingEntry?.value != BorderType.UPPER) {
            // Split the number of days to load between the days up to the search date and the days after it
            val maxCount = if (searchDate > tomorrow) 1 else maxAgeDays
            // With a budget of 365, delta is 183 days up to the search day and lowerDelta is 182
            // days after it.
            var delta = kotlin.math.max(1, maxCount / 2 + 1)
            var lowerDelta = kotlin.math.max(0, maxCount - delta)
            // The number of days back to the previous border, counted from the day after the
            // search day, is at least 1. When no border exists, the full budget is used.
            var upperDelta = (floorEntry?.key?.let { searchDate.plusDays(1).differenceInDays(it as PlatformDate) } ?: maxCount).coerceAtLeast(1)
            val maxAheadDelta = kotlin.math.max(0, tomorrow.differenceInDays(searchDate))
            // The number of days from the day after the search day to the next border (or the
            // budget), capped by the days left until tomorrow.
            val aheadDelta = kotlin.math.max(
                0,
                kotlin.math.min(maxAheadDelta, (ceilingEntry?.key as PlatformDate?)?.differenceInDays(searchDate.plusDays(1)) ?: maxCount),
            )
            // When fewer days exist ahead than were planned, the unused ones move to the before
            // side. For a search of today, maxAheadDelta is 1, so lowerDelta becomes at most 1 and
            // delta grows to as much as 364.
            if (aheadDelta < lowerDelta) {
                delta = kotlin.math.max(1, kotlin.math.min(upperDelta, maxCount - aheadDelta))
                lowerDelta = aheadDelta
            }
            // A previous border closer than delta limits the before side, and the leftover days go
            // ahead, capped by aheadDelta.
            if (upperDelta < delta) {
                lowerDelta = kotlin.math.min(aheadDelta, maxCount - upperDelta)
            } else {
                upperDelta = delta
            }
            // The newest first, at most upperDelta rows, between the previous border and the day
            // after the search day.
            val newerRates = context.fetch(
                FetchRequest(
                    modelClass = InstrumentRate::class,
                    predicate = InstrumentRatePredicate(
                        baseInstruments = listOf(baseInstrumentId),
                        quoteInstruments = listOf(quoteInstrumentId),
                        dateFilter = DateRange(
                            floorEntry?.key as PlatformDate?,
                            searchDate.plusDays((1)),
                        ),
                    ),
                    propertiesToFetch = emptySet(),
                    sortDescriptors = listOf(SortDescriptor(InstrumentRate.getDateProperty(), false)),
                    limit = upperDelta,
                    offset = 0,
                )
            )
            // The window marked as loaded: upperDelta days before the day after the search day,
            // and lowerDelta days after it.
            val lowerBound = searchDate.plusDays(1).plusDays(-upperDelta)
            val upperBound = searchDate.plusDays(1).plusDays(lowerDelta)
            // Fetch rates after the search date if none were found up to it or days after it are needed
            val olderRates = if (!DateRange(searchDate.plusDays(1), ceilingEntry?.key as PlatformDate?).isEmpty && (newerRates.isEmpty() || lowerDelta > 0)) {
                context.fetch(
                    FetchRequest(
                        modelClass = InstrumentRate::class,
                        predicate = InstrumentRatePredicate(
                            baseInstruments = listOf(baseInstrumentId),
                            quoteInstruments = listOf(quoteInstrumentId),
                            dateFilter = DateRange(searchDate.plusDays(1), ceilingEntry?.key as PlatformDate?),
                        ),
                        propertiesToFetch = emptySet(),
                        sortDescriptors = listOf(SortDescriptor(InstrumentRate.getDateProperty(), true)),
                        limit = maxOf(1, lowerDelta),
                        offset = 0,
                    )
                )
            } else {
                emptyList()
            }
            // Request a sync when the loaded rates do not cover the whole range
            (context.repository as? InstrumentSyncService)?.let { repository ->
                val effectiveUpper = upperDelta + lowerDelta
                val rangeCount = newerRates.count { it.getDate() >= lowerBound }
                    .plus(olderRates.count { it.getDate() < upperBound })
                // A sync is requested when fewer rows came back than days in the window, or when
                // too few of them fall inside its bounds.
                if (newerRates.size + olderRates.size < effectiveUpper || rangeCount < effectiveUpper) {
                    repository.syncInstrument(baseInstrumentId, quoteInstrumentId, DateRange(lowerBound, upperBound))
                }
            }
            newerRates.forEach {
                // Rates are keyed by date, so a later row for the same date replaces the earlier
                // one.
                instrumentRatesIndexes.second[it.getDate()] = it
            }
            olderRates.forEach {
                instrumentRatesIndexes.second[it.getDate()] = it
            }
            val lowerBorder = instrumentRatesIndexes.first.get(lowerBound)
            // A new LOWER bound that lands on an existing UPPER border removes that border,
            // joining the two loaded ranges into one.
            if (lowerBorder == BorderType.UPPER) {
                instrumentRatesIndexes.first.remove(lowerBound)
            } else {
                instrumentRatesIndexes.first[lowerBound] = BorderType.LOWER
            }
            val upperBorder = instrumentRatesIndexes.first.get(upperBound)
            // The same merge applies on the upper side against an existing LOWER border.
            if (upperBorder == BorderType.LOWER) {
                instrumentRatesIndexes.first.remove(upperBound)
            } else {
                instrumentRatesIndexes.first[upperBound] = BorderType.UPPER
            }
        }
        // Prefers the latest rate at or before the search day and otherwise the earliest after it.
        // It is null when nothing for the pair is cached.
        val entry = instrumentRatesIndexes.second.floorEntry(searchDate) ?: instrumentRatesIndexes.second.ceilingEntry(searchDate)
        return entry?.value as InstrumentRate?
    }

    companion object {
        /**
         * Keeps one cache per context in its userInfo, so "now" is taken when the cache is first
         * created for that context.
         */
        fun getInstance(context: ManagedObjectContext): InstrumentRateCache {
            context.userInfo.getOrPut("instrumentRateCache") {
                InstrumentRateCache(context, now = PlatformDate())
            }.let {
                return it as InstrumentRateCache
            }
        }
    }

    private enum class BorderType {
        LOWER,
        UPPER,
    }
}
