/*
 * Stores key-value pairs in a HashMap and answers ordered queries (floor, ceiling and range) by
 * binary search over a sorted list of the map's entries, which is kept as a cache. sortedEntries()
 * rebuilds that list when it is null. put patches it in place when it can, while remove and any
 * put it cannot patch set it to null. All keys must be mutually comparable, because every ordering
 * goes through compareValues.
 */
package ru.dalretra.mobile.domain.range.index

import navigable.ChangeTimeline
import navigable.MapEntry

class BinarySearchListIndex : ChangeTimeline {
    /**
     * The map is the source of truth, and get reads it without touching the sorted cache.
     */
    private val map = HashMap<Comparable<*>, Any?>()
    /**
     * Null means the list is stale and must be rebuilt before the next ordered query.
     */
    private var sortedEntries: MutableList<MutableMap.MutableEntry<Comparable<*>, Any?>>? = null

    private class EntryKeyComparator : Comparator<MutableMap.MutableEntry<Comparable<*>, Any?>> {
        override fun compare(
            o1: MutableMap.MutableEntry<Comparable<*>, Any?>,
            o2: MutableMap.MutableEntry<Comparable<*>, Any?>
        ): Int = compareValues(o1.key, o2.key)
    }

    /**
     * Sorting happens only on the first ordered query after the cache was dropped, so several
     * invalidating puts in a row cost one sort.
     */
    private fun sortedEntries(): List<MutableMap.MutableEntry<Comparable<*>, Any?>> {
        if (sortedEntries == null) {
            sortedEntries = map.entries.toMutableList()
            if (sortedEntries!!.size > 1) {
                sortedEntries!!.sortWith(EntryKeyComparator())
            }
        }
        return sortedEntries!!
    }

    override fun floorEntry(key: Comparable<*>): MutableMap.MutableEntry<Comparable<*>, Any?>? {
        val entries = sortedEntries()
        var index = entries.binarySearch { compareValues(it.key, key) }
        if (index < 0) {
            // No exact match: the entry just before the insertion point is the floor
            index = -(index + 1) - 1
        }
        // With keys 10, 20, 30, searching for 25 returns -3, so index becomes 1 and 20 is
        // returned; searching for 5 gives index -1 and null.
        return if (index < 0 || index >= sortedEntries().size) {
            null
        } else sortedEntries()[index]
    }

    override operator fun get(key: Comparable<*>): Any? = map[key]

    @Suppress("UNCHECKED_CAST")
    override fun put(key: Comparable<*>, value: Any?): Any? {
        // Only a key already in the map is searched for; -1 marks a new key.
        val index = if (sortedEntries != null && map.containsKey(key)) {
            val entries = sortedEntries()
            entries.binarySearch { compareValues(it.key, key) }
        } else {
            -1
        }
        // Keep the cached sorted list valid when the new key fits cheaply, otherwise drop the cache
        if (sortedEntries != null) {
            // The existing key keeps its position, so order is preserved.
            if (index >= 0) {
                sortedEntries?.set(index, MapEntry(key, value))
            } else {
                // With cached keys 10, 20, 30, putting 25 goes just before the last entry, putting
                // 15 or 5 drops the cache, and putting 40 is appended.
                if (sortedEntries().isNotEmpty() && (sortedEntries().last().key as Comparable<Any>) >= key) {
                    if (sortedEntries().size > 1 && (sortedEntries().last().key as Comparable<Any>) > key &&
                        (sortedEntries()[sortedEntries().size - 2].key as Comparable<Any>) < key
                    ) {
                        sortedEntries?.add(sortedEntries().size - 1, MapEntry(key, value))
                    } else {
                        sortedEntries = null
                    }
                } else {
                    sortedEntries?.add(MapEntry(key, value))
                }
            }
        }
        // The map is updated last, and its previous value, or null, is returned.
        return map.put(key, value)
    }

    override operator fun set(key: Comparable<*>, value: Any?) {
        put(key, value)
    }

    fun remove(key: Comparable<*>): Any? {
        // The cache is dropped only when something is actually removed.
        return if (map.containsKey(key)) {
            sortedEntries = null
            map.remove(key)
        } else {
            null
        }
    }

    override fun ceilingEntry(key: Comparable<*>): MutableMap.MutableEntry<Comparable<*>, Any?>? {
        val entries = sortedEntries()
        var index = entries.binarySearch { compareValues(it.key, key) }
        if (index < 0) {
            index = -(index + 1)
        }
        // With keys 10, 20, 30, searching for 25 gives -3 and index 2, so 30 is returned; 35 gives
        // index 3, which is past the end, so null.
        return if (index < 0 || index >= sortedEntries().size) {
            null
        } else sortedEntries()[index]
    }

    override fun getEntries(
        from: Comparable<*>?,
        fromInclusive: Boolean,
        to: Comparable<*>?,
        toInclusive: Boolean,
    ): List<MutableMap.MutableEntry<Comparable<*>, Any?>> {
        // A null lower bound becomes -1, which turns into start index 0 below.
        var fromIndex: Int = if (from == null) {
            -1
        } else {
            val entries = sortedEntries()
            entries.binarySearch { compareValues(it.key, from) }
        }
        // A missing bound becomes its insertion point, the first key above from, and an exact
        // match is skipped unless fromInclusive.
        if (fromIndex < 0) {
            fromIndex = -(fromIndex + 1)
        } else if (!fromInclusive) {
            fromIndex++
        }
        val entries = sortedEntries()
        // A null upper bound becomes insertion point size, so the range runs to the end.
        var toIndex: Int = if (to == null) {
            -entries.size - 1
        } else {
            entries.binarySearch { compareValues(it.key, to) }
        }
        // toIndex is an exclusive end, so an exact match is included only when toInclusive.
        if (toIndex < 0) {
            toIndex = -(toIndex + 1)
        } else if (toInclusive) {
            toIndex++
        }
        // With keys 10, 20, 30, from 20 exclusive and to 30 inclusive give indices 2 and 3, which
        // yields [30]; from 20 exclusive and to 20 exclusive give 2 and 1, which yields an empty
        // list.
        return if (fromIndex >= sortedEntries().size || fromIndex > toIndex) {
            listOf()
        } else {
            sortedEntries().subList(fromIndex, toIndex)
        }
    }
}
