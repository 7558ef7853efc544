/*
 * Sort key by creation value; null keys are allowed by the return type.
 */
package ru.dalretra.mobile.domain.plugin

internal object PluginTransactionHandlerMapTransactionsClosure2 : (TransactionContext) -> Comparable<*>? {
    override fun invoke(it: TransactionContext): Comparable<*>? = it.created
}
