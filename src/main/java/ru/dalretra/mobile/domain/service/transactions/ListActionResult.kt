/*
 * Carries list section contents together with the table update batch that belongs with them.
 */
package ru.dalretra.mobile.domain.service.transactions

import tableview.UpdateBatch

data class ListActionResult(
    val sections: List<Any>,
    val batch: UpdateBatch
)
