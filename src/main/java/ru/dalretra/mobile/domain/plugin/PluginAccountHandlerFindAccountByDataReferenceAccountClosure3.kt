/*
 * Sort key that puts accounts with no role, or with the given user as role, first, since false
 * sorts before true.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.User

internal class PluginAccountHandlerFindAccountByDataReferenceAccountClosure3(
    private val user: User
) : (Account) -> Comparable<*> {
    override fun invoke(it: Account): Comparable<*> = it.role != null && it.role != user
}
