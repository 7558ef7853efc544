/*
 * Sort and identity key for a row of the connections list. Rows are ordered by kind (DISCONNECTED,
 * CONNECTION, PROMPT, ADD_CONNECTION), then by status, title and id. equals and hashCode use the
 * same four fields, so rows that compare as 0 are equal.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model

import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem

internal class ConnectionRowValue(
    val type: RowType,
    private val title: String = "",
    private val id: String? = null,
    private val state: ConnectionListItem.Status = ConnectionListItem.Status.OK
) : Comparable<ConnectionRowValue> {
    enum class RowType {
        DISCONNECTED, CONNECTION, PROMPT, ADD_CONNECTION
    }

    fun compareRows(other: ConnectionRowValue): Int {
        var value = type.compareTo(other.type)
        if (value != 0) return value
        value = state.compareTo(other.state)
        if (value != 0) return value
        value = title.compareTo(other.title)
        if (value != 0) return value
        // Two ids are compared by value. Otherwise a null id sorts first, and two nulls compare as
        // 0.
        if (id != null && other.id != null) return id.compareTo(other.id)
        return if (id == other.id) {
            0
        } else if (id == null) {
            -1
        } else {
            1
        }
    }

    override fun compareTo(other: ConnectionRowValue): Int {
        return this.compareRows(other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectionRowValue) return false

        if (type != other.type) return false
        if (title != other.title) return false
        if (id != other.id) return false
        if (state != other.state) return false

        return true
    }

    /**
     * Combines the fields with multiplier 31, and a null id adds 0.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        return "ConnectionRowValue(type=$type, title=$title, id=$id, state=$state)"
    }
}
