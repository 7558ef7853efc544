/*
 * Locates a row within a section and orders paths section first, so row 5 of section 0 comes
 * before row 0 of section 1.
 */
package tableview

data class IndexPath(val row: Int, val section: Int) : Comparable<IndexPath> {
    override fun compareTo(other: IndexPath): Int =
            when {
                section < other.section -> -1
                section > other.section -> 1
                row < other.row -> -1
                row > other.row -> 1
                else -> 0
            }
}
