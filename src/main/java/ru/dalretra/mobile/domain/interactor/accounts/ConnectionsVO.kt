/*
 * Holds a built connections list with its expanded flag, an active-connection flag, and prompt and
 * warning counts.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem

data class ConnectionsVO(
    val connections: List<ConnectionListItem>,
    val isExpanded: Boolean,
    val hasActiveConnections: Boolean,
    val promptsCount: Int,
    val warningsCount: Int
)
