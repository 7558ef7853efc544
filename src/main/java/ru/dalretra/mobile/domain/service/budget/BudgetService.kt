package ru.dalretra.mobile.domain.service.budget

import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.platform.normalize

/**
 * Returns the row a tag row rolls up into: the parent tag's row, or the tag total when the tag has
 * no parent or is not found in tags. Non-tag rows have no parent and give null.
 */
private fun findParentRow(row: BudgetRow.RowId, tags: Map<String, Tag>): BudgetRow.RowId? {
    val type = when (row.type) {
        is BudgetRow.Type.Tag -> {
            val tagId = row.type.tagId
            val tag = tagId?.let { tags[it] }
            when (val parent = tag?.parent) {
                null -> BudgetRow.Type.TagTotal
                else -> BudgetRow.Type.Tag(parent.id)
            }
        }

        else -> null
    }
    if (type == null) {
        return null
    }

    return BudgetRow.RowId(type, row.isIncome)
}

/**
 * Orders income rows after expense rows (false sorts first), then total, tag and transfer rows,
 * then by a text key.
 */
internal fun getRowsComparator(tags: Map<String, Tag>): Comparator<BudgetRowInfo> {
    return compareBy<BudgetRowInfo>(
        { it.rowId.isIncome },
        {
            when (it.rowId.type) {
                is BudgetRow.Type.TagTotal -> 0
                is BudgetRow.Type.Tag -> 1
                is BudgetRow.Type.Transfer -> 2
            }
        },
        {
            when (val type = it.rowId.type) {
                is BudgetRow.Type.TagTotal -> ""
                is BudgetRow.Type.Tag -> {
                    // A child tag's key is parent id plus own id, so it sorts right after its
                    // parent, whose key is its own id as a prefix.
                    val row = findParentRow(it.rowId, tags)
                    if (row != null && (row.type is BudgetRow.Type.Tag)) {
                        row.type.tagId + type.tagId
                    } else {
                        type.tagId
                    }
                }

                is BudgetRow.Type.Transfer -> when (val accountId = type.accountId) {
                    is AccountId.IdAccountId -> accountId.id
                    is AccountId.PayeeId -> "${accountId.debtAccountId}${normalize(accountId.payee.title)}"
                    else -> ""
                }
            }
        },
    )
}
