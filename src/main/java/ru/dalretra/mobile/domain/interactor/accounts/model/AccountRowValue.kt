/*
 * Sort and identity key for a row of the accounts list. Rows are ordered by group, then by row
 * kind, debt type, state, title and id, and null fields sort before non-null ones. accountType
 * takes part in equals and hashCode but not in the ordering, so rows that differ only in it
 * compare as 0 while not being equal.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model

import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountDebtHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

internal class AccountRowValue(
    private val type: RowType,
    private val group: AccountListItem.GroupType,
    private val debtType: AccountDebtHeaderItem.Type? = null,
    private val state: AccountItem.State? = null,
    private val accountType: AccountItem.Type? = null,
    private val title: String = "",
    private val id: String? = null
) : Comparable<AccountRowValue> {
    /**
     * Declaration order is the sort order of row kinds, except between SUBHEADER and ITEM.
     */
    enum class RowType {
        HEADER, SUBHEADER, ITEM, PLACEHOLDER, SWITCH_FILTER, ADD_ACCOUNT
    }

    /**
     * Orders null before any value, and two nulls as equal.
     */
    private fun <T : Comparable<T>> compareNullable(a: T?, b: T?): Int = when {
        a != null && b != null -> a.compareTo(b)
        a == b -> 0
        a == null -> -1
        else -> 1
    }

    fun compareRows(other: AccountRowValue): Int {
        var value = group.compareTo(other.group)
        if (value != 0) return value
        // Debt type is compared before kind here, so each item sorts right under its own debt
        // subheader. For example, subheader X comes before item X, item X comes before subheader
        // Y, and an item with no debt type comes first of all.
        value = if ((type == RowType.SUBHEADER && other.type == RowType.ITEM)
            || (type == RowType.ITEM && other.type == RowType.SUBHEADER)
        ) {
            var value = compareNullable(debtType, other.debtType)
            if (value == 0) value = type.compareTo(other.type)
            value
        } else {
            type.compareTo(other.type)
        }
        if (value != 0) return value
        value = compareNullable(debtType, other.debtType)
        if (value != 0) return value
        value = compareNullable(state, other.state)
        if (value != 0) return value
        value = title.compareTo(other.title)
        if (value != 0) return value
        return compareNullable(id, other.id)
    }

    override fun compareTo(other: AccountRowValue): Int {
        return this.compareRows(other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountRowValue) return false

        if (type != other.type) return false
        if (group != other.group) return false
        if (debtType != other.debtType) return false
        if (state != other.state) return false
        if (accountType != other.accountType) return false
        if (title != other.title) return false
        if (id != other.id) return false

        return true
    }

    /**
     * Combines the fields with multiplier 31, and a null field adds 0.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + group.hashCode()
        result = 31 * result + (debtType?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (accountType?.hashCode() ?: 0)
        result = 31 * result + title.hashCode()
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AccountRowValue(type=$type, group=$group, debtType=$debtType, state=$state, accountType=$accountType, title=$title, id=$id)"
    }
}
