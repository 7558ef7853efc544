/*
 * Orders account rows by comparing their values with compareValues, where a null value sorts
 * first.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model

import app.accounts.view.AccountRowSection

internal class AccountRowComparator : Comparator<AccountRowSection> {
    override fun compare(o1: AccountRowSection, o2: AccountRowSection): Int {
        return compareValues(o1.value, o2.value)
    }
}
