/*
 * Sort and identity key for a section of the connections list. It compares and tests equality only
 * by its section type. NONE is the one type there is, so all instances compare as 0, are equal and
 * share a hash code.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model

internal class ConnectionSectionValue(private val type: SectionType) : Comparable<ConnectionSectionValue> {
    enum class SectionType {
        NONE
    }

    fun compareRows(other: ConnectionSectionValue): Int {
        return this.type.compareTo(other.type)
    }

    override fun compareTo(other: ConnectionSectionValue): Int {
        return this.compareRows(other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectionSectionValue) return false

        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }

    override fun toString(): String {
        return "ConnectionSectionValue(type=$type)"
    }
}
