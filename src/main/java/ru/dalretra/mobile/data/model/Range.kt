/*
 * A half-open range that includes from and excludes to. A null bound leaves that side open.
 */
package ru.dalretra.mobile.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Range<T : Comparable<T>>(
    val from: T? = null,
    val to: T? = null
) {
    /**
     * For example, Range(1, 5) contains 1 but not 5. Range() contains every value.
     */
    operator fun contains(value: T): Boolean =
        (from?.let { value >= it } ?: true)
                && (to?.let { value < it } ?: true)

    fun isEmpty(): Boolean = from == null && to == null

    fun isNotEmpty(): Boolean = isEmpty().not()
}
