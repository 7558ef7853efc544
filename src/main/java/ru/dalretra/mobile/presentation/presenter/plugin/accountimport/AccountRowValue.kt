/*
 * Orders account rows by a case-sensitive comparison of their titles.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.accountimport

data class AccountRowValue(val title: String) : Comparable<AccountRowValue> {
    override fun compareTo(other: AccountRowValue): Int = title.compareTo(other.title)
}
