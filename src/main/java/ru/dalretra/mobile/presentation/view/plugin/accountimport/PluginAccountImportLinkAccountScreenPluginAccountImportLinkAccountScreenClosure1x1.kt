/*
 * Links the account whose item id equals the key. It locates the account's group and index in the
 * current link-account state and passes that position to linkAccount. The call also carries the
 * state's connection, plan and plan-account ids. It does nothing unless the state is a
 * LinkAccountState.
 */
package ru.dalretra.mobile.presentation.view.plugin.accountimport

import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportPresenter
import unnamed.AccountPosition
import unnamed.LinkAccountState

internal class PluginAccountImportLinkAccountScreenPluginAccountImportLinkAccountScreenClosure1x1(
    private val receiver: AccountImportPresenter,
) : (String) -> Unit by { key ->
    val currentState = receiver.state.value as? LinkAccountState
    if (currentState != null) {
        val groups = currentState.groups
        var position: AccountPosition? = null
        // Scans the groups in order and stops at the first match, so a key found in group 1 at
        // index 2 gives AccountPosition(1, 2).
        for (outerGroupIndex in groups.indices) {
            val index = groups[outerGroupIndex].accounts.indexOfFirst { it.item.id == key }
            if (index >= 0) {
                position = AccountPosition(outerGroup = outerGroupIndex, index = index)
                break
            }
        }
        receiver.linkAccount(
            connectionId = currentState.connectionId,
            planId = currentState.planId,
            planAccountId = currentState.planAccountId,
            groups = groups,
            selectedPosition = position!!
        )
    }
}
