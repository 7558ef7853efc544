/*
 * Orders CurrencyVO values by title, ignoring case.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings

import java.util.Comparator

class CurrencyCodeComparator : Comparator<CurrencyVO> {
    /**
     * Both titles are lowercased first, so "Euro" and "euro" compare equal.
     */
    override fun compare(a: CurrencyVO, b: CurrencyVO): Int =
        a.title.lowercase().compareTo(b.title.lowercase())
}
