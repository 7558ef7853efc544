/*
 * Read-only list views; SubList shows a window of another list without copying it.
 */
package listviews

import delta.RangeChecks

internal interface ReadOnlyList : List<Any?>, RandomAccessMarker {

    /**
     * View of the elements of [source] starting at [offset].
     */
    internal class SubList(
        private val source: ReadOnlyList,
        private val offset: Int,
        to: Int
    ) : AbstractList<Any?>(), ReadOnlyList {

        init {
            RangeChecks.checkRangeIndexes(offset, to, source.size)
        }

        override val size: Int = to - offset

        override fun subList(fromIndex: Int, toIndex: Int): ReadOnlyList {
            RangeChecks.checkRangeIndexes(fromIndex, toIndex, size)
            // Offsets add onto the original source, so offset 2 followed by subList(1, 3) reads
            // source indexes 3 and 4.
            return SubList(source, fromIndex + offset, toIndex + offset)
        }

        override fun get(index: Int): Any? {
            RangeChecks.checkElementIndex(index, size)
            // The index is checked against this view's size before it is shifted into the source.
            return source[index + offset]
        }
    }
}
