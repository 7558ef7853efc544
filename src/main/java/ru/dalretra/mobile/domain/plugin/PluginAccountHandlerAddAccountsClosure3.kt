/*
 * Predicate that is true for account states with no account attached yet.
 */
package ru.dalretra.mobile.domain.plugin

internal object PluginAccountHandlerAddAccountsClosure3 : (PluginAccountState) -> Boolean {
    override fun invoke(it: PluginAccountState): Boolean = it.account == null
}
