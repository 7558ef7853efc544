/*
 * Sorts import sections by the declaration order of their type, so CREATE comes before LINK.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.accountimport

data class AccountSectionValue(
    val type: SectionType
) : Comparable<AccountSectionValue> {
    enum class SectionType {
        CREATE, LINK
    }

    fun compareType(other: AccountSectionValue): Int {
        return type.compareTo(other.type)
    }

    override fun compareTo(other: AccountSectionValue): Int {
        return compareType(other)
    }
}
