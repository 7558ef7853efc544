/*
 * Outcome of getTransferTarget: no transfer, or a transfer with an optional counterpart account
 * id.
 */
package ru.dalretra.mobile.domain.service.report

import ru.dalretra.mobile.domain.model.AccountId

sealed class TransferTarget {
    object NoTransfer : TransferTarget()
    data class Transfer(val accountId: AccountId?) : TransferTarget()
}
