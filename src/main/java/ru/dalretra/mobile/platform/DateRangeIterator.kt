/*
 * Walks from first to last, both cut to the start of their day, moving by step days on each call
 * to next.
 */
package ru.dalretra.mobile.platform

internal class DateRangeIterator(first: PlatformDate, last: PlatformDate, private val step: Int) : Iterator<PlatformDate> {
    private val first: PlatformDate
        private val last: PlatformDate
    // true while next() still has a value to return
    private var finished: Boolean
    private var nextValue: PlatformDate
    override fun hasNext(): Boolean {
        return finished
    }

    override fun next(): PlatformDate {
        val value = nextValue
        // The current value becomes the final one once it reaches or passes last, or when step is
        // zero. For example, first D, last D+2 and step 1 give D, D+1, D+2.
        if (step == 0 || step > 0 && value.compareTo(last) >= 0 || step < 0 && value.compareTo(last) <= 0) {
            finished = false
        } else {
            nextValue = nextValue.addDays(step)
        }
        return value
    }

    init {
        this.first = first.startOfDay()
        this.last = last.startOfDay()
        // An empty range starts with hasNext false.
        finished = if (step >= 0) this.first.compareTo(this.last) <= 0 else this.last.compareTo(this.first) <= 0
        nextValue = if (finished) this.first else this.last
    }
}
