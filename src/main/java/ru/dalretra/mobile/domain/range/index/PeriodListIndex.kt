/*
 * Stores values per period: each TransactionDate is turned into basePeriod.periodAt(date) and used
 * as a key in a BinarySearchListIndex, so dates that yield equal periods share one entry. Every
 * lookup result is keyed by its period's startTransactionDate(), not by the date that was queried.
 * The ChangeTimeline overrides cast their keys to TransactionDate and forward to the typed
 * overloads, so any other key type fails with ClassCastException.
 */
package ru.dalretra.mobile.domain.range.index

import navigable.ChangeTimeline
import navigable.MapEntry
import ru.dalretra.mobile.domain.model.TransactionDate
import ru.dalretra.mobile.domain.model.startTransactionDate
import ru.dalretra.mobile.domain.period.Period

class PeriodListIndex(private val basePeriod: Period) : ChangeTimeline {
    private val index = BinarySearchListIndex()

    /**
     * The cast makes this call resolve to the TransactionDate overload below rather than back to
     * this override.
     */
    override fun floorEntry(key: Comparable<*>): MutableMap.MutableEntry<Comparable<*>, Any?>? {
        return floorEntry(key = key as TransactionDate)
    }

    override fun get(key: Comparable<*>): Any? {
        return get(key = key as TransactionDate)
    }

    override fun put(key: Comparable<*>, value: Any?): Any? {
        return put(key = key as TransactionDate, value = value)
    }

    override fun set(key: Comparable<*>, value: Any?) {
        set(key = key as TransactionDate, value = value)
    }

    override fun ceilingEntry(key: Comparable<*>): MutableMap.MutableEntry<Comparable<*>, Any?>? {
        return ceilingEntry(key = key as TransactionDate)
    }

    override fun getEntries(
        from: Comparable<*>?,
        fromInclusive: Boolean,
        to: Comparable<*>?,
        toInclusive: Boolean,
    ): List<MutableMap.MutableEntry<Comparable<*>, Any?>> {
        return getEntries(
            from = from as TransactionDate?,
            fromInclusive = fromInclusive,
            to = to as TransactionDate?,
            toInclusive = toInclusive
        )
    }


    fun ceilingEntry(key: TransactionDate): MutableMap.MutableEntry<Comparable<*>, Any?>? {
        // The returned key is the start of the found period, which can be earlier than key when
        // key falls inside that period.
        return index.ceilingEntry(key = basePeriod.periodAt(key.date))?.let {
            MapEntry((it.key as Period).startTransactionDate(), it.value)
        }
    }

    fun floorEntry(key: TransactionDate): MutableMap.MutableEntry<Comparable<*>, Any?>? {
        return index.floorEntry(key = basePeriod.periodAt(key.date))?.let {
            MapEntry((it.key as Period).startTransactionDate(), it.value)
        }
    }

    fun get(key: TransactionDate): Any? {
        // A date anywhere within a stored period finds that period's value.
        val id = basePeriod.periodAt(key.date)
        return index[id]
    }

    fun getEntries(
        from: TransactionDate?,
        fromInclusive: Boolean,
        to: TransactionDate?,
        toInclusive: Boolean,
    ): List<MutableMap.MutableEntry<Comparable<*>, Any?>> {
        // Bounds are widened to whole periods, so a from date in the middle of a period, with
        // fromInclusive set, still returns that period, whose start lies before from.
        return index.getEntries(
            from = from?.let { basePeriod.periodAt(it.date) },
            fromInclusive = fromInclusive,
            to = to?.let { basePeriod.periodAt(it.date) },
            toInclusive = toInclusive
        ).map {
            MapEntry((it.key as Period).startTransactionDate(), it.value)
        }
    }

    /**
     * Putting a date replaces any value stored earlier under another date of the same period.
     */
    fun put(key: TransactionDate, value: Any?): Any? {
        return index.put(key = basePeriod.periodAt(key.date), value = value)
    }

    operator fun set(key: TransactionDate, value: Any?) {
        put(key, value)
    }
}
