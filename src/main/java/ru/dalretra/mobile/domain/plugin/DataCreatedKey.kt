/*
 * Sort key that returns a TransactionContext's created value, the last tie-breaker when
 * TransactionMatcher orders plugin data.
 */
package ru.dalretra.mobile.domain.plugin

internal object DataCreatedKey : (TransactionContext) -> Comparable<*> {
    override fun invoke(data: TransactionContext): Comparable<*> = data.created
}
