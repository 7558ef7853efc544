/*
 * Builds a suspend function over a CoroutineScope with a callback and an id set, both fixed when
 * it is constructed.
 */
package ru.dalretra.mobile.presentation.view.accountpicker

import kotlinx.coroutines.CoroutineScope

internal class AccountPickerScreenAccountPickerScreenClosure2x1x1(
    private val onAccountsSelected: (Set<String>) -> Unit,
    private val ids: Set<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Each run calls the callback once with the same set.
        onAccountsSelected(ids)
    }
}
