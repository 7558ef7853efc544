/*
 * Pairs a stored transaction with the reason it was linked to or offered for an item of plugin
 * data.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.entity.Transaction

data class TransactionMatch(
    val transaction: Transaction,
    val reason: Reason
) {
    enum class Reason {
        REGULAR_ID_MATCH,
        TEMP_ID_MATCH,
        FULL_MATCH,
        PARTIAL_MATCH,
        PLANNED_TRANSFER,
        SUGGESTED_TRANSFER,
        NEW_TRANSACTION
    }
}
