/*
 * Holds a mutable integer total that starts at zero and that add increases.
 */
package delta

data class DeltaCounter(
    var count: Int = 0
) {
    fun add(value: Int) {
        count += value
    }
}
