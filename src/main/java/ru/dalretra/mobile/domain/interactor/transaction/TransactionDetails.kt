package ru.dalretra.mobile.domain.interactor.transaction

import amount.Amount
import app.budget.Instrument2
import receipt.ReceiptService
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.platform.PlatformDate

/**
 * What the transaction details screen shows of one transaction: the sum from the side that
 * [account] is on, the other side's account, payee, tags and the receipt state.
 */
class TransactionDetails(
    val id: String,
    val type: MoneyObject.Type,
    val sum: Amount<Instrument2>,
    val date: PlatformDate,
    val account: Account,
    val corrAccount: Account?,
    val payee: TransactionPayee?,
    val merchantId: String?,
    val comment: String?,
    val tags: List<Tag>?,
    val qrCode: String?,
    val originalSum: Amount<Instrument2>?,
    val mayHaveReceipt: Boolean,
    val canBeDivided: Boolean,
) {
    /** The debt account of a debt or a loan (the counterparty's side). */
    val debtAccount: Account?
        get() = when (type) {
            MoneyObject.Type.DEBT, MoneyObject.Type.LOAN -> listOfNotNull(account, corrAccount).firstOrNull { it.type == Account.Type.DEBT }
            else -> null
        }

    companion object {
        /**
         * Income and debt are shown from the income side, the rest from the outcome side; outcome
         * sums are shown negative (the headers show the sign, the refund takes the absolute value). A transfer between two currencies or of two values shows the
         * income side as its second sum.
         */
        fun of(transaction: Transaction): TransactionDetails {
            val type = transaction.type
            val incomeSide = type == MoneyObject.Type.INCOME || type == MoneyObject.Type.DEBT
            val account = if (incomeSide) transaction.incomeAccount else transaction.outcomeAccount
            val corrAccount = when (type) {
                MoneyObject.Type.TRANSFER, MoneyObject.Type.LOAN -> transaction.incomeAccount
                MoneyObject.Type.DEBT -> transaction.outcomeAccount
                else -> null
            }
            val sum = if (incomeSide) {
                Amount(transaction.income, transaction.incomeAccount.instrument)
            } else {
                Amount(transaction.outcome.negate(), transaction.outcomeAccount.instrument)
            }
            val originalSum = if (type == MoneyObject.Type.TRANSFER &&
                (transaction.income != transaction.outcome || transaction.incomeAccount.instrument != transaction.outcomeAccount.instrument)
            ) Amount(transaction.income, transaction.incomeAccount.instrument) else null
            val merchant = transaction.merchant
            val payeeName = merchant?.title ?: transaction.payee
            val qrCode = transaction.qrCode
            return TransactionDetails(
                id = transaction.id,
                type = type,
                sum = sum,
                date = transaction.date,
                account = account,
                corrAccount = corrAccount,
                payee = payeeName?.let { TransactionPayee(id = merchant?.id, title = it) },
                merchantId = merchant?.id,
                comment = transaction.comment,
                tags = transaction.tag?.takeIf { it.isNotEmpty() },
                qrCode = qrCode,
                originalSum = originalSum,
                // A QR code is enough; else a rouble account on either side.
                mayHaveReceipt = !qrCode.isNullOrEmpty() || listOf(
                    transaction.incomeAccount.instrument.id,
                    transaction.outcomeAccount.instrument.id
                ).any { ReceiptService.isSupported(it) },
                canBeDivided = type == MoneyObject.Type.OUTCOME,
            )
        }
    }
}
