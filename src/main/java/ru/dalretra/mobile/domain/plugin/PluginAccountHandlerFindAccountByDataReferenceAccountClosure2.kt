/*
 * Sort key that puts accounts whose instrument equals the given one first, because Boolean false
 * sorts before true.
 */
package ru.dalretra.mobile.domain.plugin

import app.budget.Instrument2 as Instrument
import ru.dalretra.mobile.domain.model.entity.Account

internal class PluginAccountHandlerFindAccountByDataReferenceAccountClosure2(
    private val instrument: Instrument?
) : (Account) -> Comparable<*> {
    override fun invoke(it: Account): Comparable<*> = it.instrument != instrument
}
