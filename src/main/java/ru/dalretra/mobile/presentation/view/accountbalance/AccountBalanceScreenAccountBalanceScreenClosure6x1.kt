/*
 * Wraps a plain save callback as a suspending block; the CoroutineScope it receives is ignored.
 */
package ru.dalretra.mobile.presentation.view.accountbalance

import kotlinx.coroutines.CoroutineScope

internal class AccountBalanceScreenAccountBalanceScreenClosure6x1(
    private val onSave: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onSave()
    }
}
