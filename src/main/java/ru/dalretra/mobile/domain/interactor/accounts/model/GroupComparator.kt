/*
 * Orders account sections by their values with compareValues, placing a null value before any
 * other.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model

import app.accounts.view.AccountSection

internal class GroupComparator : Comparator<AccountSection> {
    override fun compare(o1: AccountSection, o2: AccountSection): Int {
        return compareValues(o1.value, o2.value)
    }
}
