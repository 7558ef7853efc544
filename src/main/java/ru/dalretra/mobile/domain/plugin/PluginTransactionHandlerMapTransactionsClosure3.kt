/*
 * Sort key by position value; null keys are allowed by the return type.
 */
package ru.dalretra.mobile.domain.plugin

internal object PluginTransactionHandlerMapTransactionsClosure3 : (TransactionContext) -> Comparable<*>? {
    override fun invoke(it: TransactionContext): Comparable<*>? = it.position
}
