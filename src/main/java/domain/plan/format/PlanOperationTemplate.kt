/*
 * Holds the data of a planned operation: date, type, accounts, amounts, tag, payee and comment.
 */
package domain.plan.format

import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The amounts default to zero and every optional text field defaults to null.
 */
data class PlanOperationTemplate(
    val date: PlatformDate,
    val type: MoneyObject.Type,
    val incomeAccount: String? = null,
    val outcomeAccount: String? = null,
    val income: Decimal = Decimal.zero,
    val outcome: Decimal = Decimal.zero,
    val tag: String? = null,
    val payee: TransactionPayee? = null,
    val comment: String? = null,
)
