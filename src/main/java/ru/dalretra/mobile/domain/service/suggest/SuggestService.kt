/*
 * Suggests category tag ids for a new transaction from the user's transactions of the last 90
 * days. suggest opens a context and calls fetchData, which turns each fetched transaction with a
 * tag suited to the type into a Candidate. Each Candidate carries its amount, distance, time
 * weight and count of shared date parts. With no given tags, aggregateTags ranks candidates by
 * first tag, and getMostPopularTags is the fallback when that yields nothing. Otherwise
 * filterByTags keeps candidates holding every given tag. Both rankers share maxDistance as the
 * marker for "far or unknown" and use the same amount test.
 */
package ru.dalretra.mobile.domain.service.suggest

import ru.dalretra.mobile.data.model.FetchRequest
import ru.dalretra.mobile.data.model.Location
import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.data.model.MoneyObject
import ru.dalretra.mobile.data.model.Range
import ru.dalretra.mobile.data.model.Repository
import ru.dalretra.mobile.data.model.SortDescriptor
import ru.dalretra.mobile.data.model.Tag
import ru.dalretra.mobile.data.model.Transaction
import ru.dalretra.mobile.platform.PlatformDate as Date
import ru.dalretra.mobile.platform.DateComponents
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.LocationUtils
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.between
import ru.dalretra.mobile.platform.isPresent
import ru.dalretra.mobile.platform.toComponents
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Сервис подсказки тегов категорий для транзакции на основании прошлых транзакций.
 */
class SuggestService(
    private val repository: Repository,
    private val locationUtils: LocationUtils
) {
    /**
     * Marker for a transaction that is far away or whose distance cannot be measured; comparisons
     * with `< maxDistance` treat it as "not near".
     */
    private val maxDistance = Float.MAX_VALUE.toDouble()

    private fun fetchData(context: ManagedObjectContext, params: SuggestParams): List<Candidate> {
        // Despite the name, this is the user's currency, passed to calculateIncomeOutcome to
        // express amounts in it.
        val user = context.findUser().currency
        val tagMatcher: (Tag) -> Boolean = when (params.type) {
            MoneyObject.Type.INCOME -> Tag::showIncome
            else -> Tag::showOutcome
        }

        // May still be null, and then calculateDistance gives maxDistance to every transaction
        // that has a location.
        val location = params.location ?: locationUtils.lastLocation()

        // A day is 86,400,000 ms.
        val dayMilliseconds = 24 * 60 * 60 * 1000
        // Takes the day from params.date and the time of day from params.time; e.g. date
        // 90,000,000 and time 7,200,000 give 86,400,000 + 7,200,000 = 93,600,000.
        val dateTime = Date((params.date.millis / dayMilliseconds) * dayMilliseconds + (params.time.millis % dayMilliseconds))

        val transactionFilter = Transaction.Filter().apply {
            this.user = context.findUser().id
            date = Range(addDays(params.date, -90), params.date)
            type = params.type
            tagExcluded.add(null)
            setDefaultAccounts(context)
        }
        val request = FetchRequest(Transaction::class).apply {
            filter = transactionFilter
            // Newest first, so the candidates keep that order.
            sortDescriptors.add(SortDescriptor("date", false))
        }
        // This copy, with strictAccounts set, is used only for amount calculation, while the fetch
        // uses the original filter.
        val filter = Transaction.Filter(transactionFilter)
        filter.strictAccounts = true
        val transactions: List<Transaction> = context.fetch(request)

        return transactions
            .mapNotNull { tx ->
                val tags = tx.tag?.filter(tagMatcher)?.map { it.id }
                // Transactions with no tag suited to the type are dropped.
                if (tags.isNullOrEmpty()) {
                    null
                } else {
                    val (income, outcome) = tx.calculateIncomeOutcome(user, filter)
                    if (income.isPresent || outcome.isPresent) {
                        // Outcome wins when both are present and is negated, so spending is
                        // negative and income positive; params.amount is compared under the same
                        // convention.
                        val amount = if (outcome.isPresent) -outcome else income
                        val txDateTime =
                            Date((tx.date.millis / dayMilliseconds) * dayMilliseconds + (tx.created.millis % dayMilliseconds))
                        Candidate(
                            id = tx.id,
                            tags = tags,
                            amount = amount,
                            account = when (params.type) {
                                // The account on the side that matches the type.
                                MoneyObject.Type.INCOME -> tx.incomeAccount
                                else -> tx.outcomeAccount
                            }.id,
                            merchant = tx.merchant?.id,
                            payee = tx.payee,
                            distance = calculateDistance(location, tx.location),
                            weight = between(params.date, txDateTime),
                            commonParts = countCommonParts(dateTime, txDateTime)
                        )
                    } else {
                        null
                    }
                }
            }
    }

    /**
     * Counts separately equal day, month and year, from 0 to 3; the 5th of March and the 5th of
     * April in one year give 2.
     */
    private fun countCommonParts(date1: Date, date2: Date): Int =
        date1.toComponents().let { first ->
            date2.toComponents().let { second ->
                var result = 0
                if (second[DateComponents.day] == first[DateComponents.day]) result++
                if (second[DateComponents.month] == first[DateComponents.month]) result++
                if (second[DateComponents.year] == first[DateComponents.year]) result++
                result
            }
        }

    private fun calculateDistance(location: Location?, txLocation: Location?): Double = when {
        txLocation == null -> 0.0
        // Without a current location, no located transaction can count as near.
        location == null -> maxDistance
        else -> {
            // Anything over 1000 in distanceBetween's units becomes maxDistance, so only close
            // places compete on distance.
            Location.distanceBetween(txLocation, location).let { if (it > 1000) maxDistance else it.toDouble() }
        }
    }

    // Сортирует теги по убыванию числа транзакций с ними
    private class TagCountComparator(
        private val counts: Map<String?, List<Transaction>>
    ) : Comparator<String?> {
        /**
         * Arguments are swapped so larger counts sort first; a missing key counts as 0.
         */
        override fun compare(a: String?, b: String?): Int =
            compareValues(counts[b]?.size ?: 0, counts[a]?.size ?: 0)
    }

    /**
     * Ranks the first tags of the last 90 days by how many transactions carry them. If there are
     * none, it returns all the user's tags shown for this type, ordered by title.
     */
    private fun getMostPopularTags(context: ManagedObjectContext, params: SuggestParams): List<String> {
        val transactions = context.fetch(FetchRequest(Transaction::class).apply {
            filter = Transaction.Filter().apply {
                this.user = context.findUser().id
                date = Range(addDays(params.date, -90), params.date)
                type = params.type
                tagExcluded.add(null)
                setDefaultAccounts(context)
            }
            // Only the tag is needed, because only firstTag is read.
            propertiesToFetch = setOf("tag")
        })
        val counts = transactions
            .groupBy { it.firstTag?.id }
            .filter { it.key != null }
        return counts
            .keys.sortedWith(TagCountComparator(counts))
            .filterNotNull()
            .takeIf { it.isNotEmpty() }
            ?: run {
                context
                    .fetch(FetchRequest(Tag::class).apply {
                        filter = Tag.Filter().apply { user = context.findUser().id }
                        propertiesToFetch = setOf("id", "showIncome", "showOutcome")
                        sortDescriptors.add(SortDescriptor("title"))
                    })
                    .filter(when (params.type) {
                        MoneyObject.Type.INCOME -> Tag::showIncome
                        else -> Tag::showOutcome
                    })
                    .map { it.id }
            }
    }

    /**
     * Groups candidates by their first tag. Per tag it keeps the smallest distance and
     * common-parts count, sums weights and counts amount matches, then returns tags in TagStats'
     * natural order.
     */
    private fun aggregateTags(candidates: List<Candidate>, params: SuggestParams): List<String> {
        val data = HashMap<String, TagStats>()
        val incompleteMatches = HashSet<String>()
        var maxMatchedDistance = 0.0
        candidates.forEach { transaction ->
            val tag = transaction.tags.first()
            val stats = data.getOrPut(tag) {
                TagStats(
                    tag = tag,
                    commonParts = transaction.commonParts,
                    distance = transaction.distance
                )
            }
            // The first candidate already seeded these values, so min leaves them unchanged for
            // it.
            stats.distance = min(transaction.distance, stats.distance)
            stats.commonParts = min(transaction.commonParts, stats.commonParts)
            stats.weight += transaction.weight
            // On an amount match, maxMatchedDistance records the farthest tag distance that is
            // still near.
            if (isNegligibleDifference(params.amount, transaction.amount)) {
                stats.matchCount++
                if (stats.distance < maxDistance) {
                    maxMatchedDistance = max(maxMatchedDistance, stats.distance)
                }
                // A later match clears a tag that was earlier marked near-only.
                incompleteMatches.remove(tag)
            } else if (stats.distance < maxDistance && stats.matchCount == 0) {
                // Marks a tag that is near but has no amount match yet; once a tag has matched,
                // later mismatches do not mark it.
                incompleteMatches.add(tag)
            }
        }
        // Кандидаты, выбранные только по близости локации к текущей.
        // Если их более одного, выравниваем им расстояние
        if (incompleteMatches.size > 1) {
            // Each near-only tag is pushed out to the farthest matched distance, or to maxDistance
            // if no near match exists, so closeness alone cannot outrank an amount match.
            incompleteMatches.forEach {
                // Every tag in incompleteMatches was inserted into data in the loop above, so the
                // lookup finds it.
                data[it]!!.distance = if (maxMatchedDistance > 0) maxMatchedDistance else maxDistance
            }
        }
        return data.values
            .sorted()
            .map { it.tag }
    }

    /**
     * Keeps candidates whose tags include every given tag and sorts them by their natural order.
     * It returns their tags flattened and deduplicated, so the given tags appear in the result
     * too.
     */
    private fun filterByTags(candidates: List<Candidate>, params: SuggestParams): List<String> {
        val data = ArrayList<Candidate>()
        val limitedByKnown = ArrayList<Candidate>()
        val tags = params.tags ?: emptyList()
        var maxMatchedDistance = 0.0
        candidates
            .filter { transaction ->
                transaction.tags.containsAll(tags)
            }
            .forEach { transaction ->
                transaction.distance = transaction.distance
                // Candidates are mutable and matchCount is rebuilt here from the amount test
                // alone.
                transaction.matchCount = 0
                if (isNegligibleDifference(params.amount, transaction.amount)) {
                    transaction.matchCount++
                    if (transaction.distance < maxDistance) {
                        maxMatchedDistance = max(maxMatchedDistance, transaction.distance)
                    }
                } else if (transaction.distance < maxDistance) {
                    // Near candidates whose amount does not match.
                    limitedByKnown.add(transaction)
                }
                data.add(transaction)
            }
        // No candidate has all the given tags, so the result is empty with no popular-tag
        // fallback.
        if (data.isEmpty()) {
            return emptyList()
        }
        // Same levelling as in aggregateTags, applied to single candidates instead of tags.
        if (limitedByKnown.size > 1) {
            limitedByKnown.forEach {
                it.distance = if (maxMatchedDistance > 0) maxMatchedDistance else maxDistance
            }
        }
        data.sort()
        return data
            .map { it.tags }
            .flatten()
            .distinct()
    }

    /**
     * True when expected is set, both amounts have the same sign (or one is zero) and they differ
     * by under 10% of expected. With expected -100, -95 passes (0.05), -115 fails (0.15) and 100
     * fails on sign.
     */
    private fun isNegligibleDifference(expected: Decimal, actual: Decimal): Boolean =
        expected.isPresent &&
            (expected * actual).signum() >= 0 &&
            abs((expected - actual).toFloat() / expected.toFloat()) < 0.1f

    /**
     * Builds a new context on every call.
     */
    fun suggest(params: SuggestParams): List<String> {
        val context = ManagedObjectContext(repository)
        val candidates = fetchData(context, params)
        // Null and empty tag lists both take the aggregate path.
        if (params.tags.isNullOrEmpty()) {
            return aggregateTags(candidates, params)
                .takeIf { it.isNotEmpty() }
                ?: getMostPopularTags(context, params)
        } else {
            return filterByTags(candidates, params)
        }
    }
}
