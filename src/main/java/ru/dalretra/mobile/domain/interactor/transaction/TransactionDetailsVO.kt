/*
 * Builds a read-only snapshot of a transaction's details from a Transaction entity. The secondary
 * constructor fills each field through private Transaction extensions, which pick income-side or
 * outcome-side data according to the transaction type. Accounts and tags become nested value
 * objects through their own secondary constructors, and qrCode is the only field that can change
 * after construction.
 */
package ru.dalretra.mobile.domain.interactor.transaction

import app.budget.Instrument2 as Instrument
import amount.Amount
import receipt.ReceiptService
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.TransactionDate
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.platform.PlatformDate

data class TransactionDetailsVO(
    val id: String,
    val type: MoneyObject.Type,
    val sum: Amount<Instrument.Data>,
    val date: PlatformDate,
    val transactionDate: TransactionDate,
    val account: TransactionAccountVO,
    val payee: TransactionPayee?,
    val comment: String?,
    val tag: List<TransactionTagVO>?,
    var qrCode: String?,
    val originalSum: Amount<Instrument.Data>?,
    val corrAccount: TransactionAccountVO?,
    val mayHaveReceipt: Boolean,
    val canBeDivided: Boolean
) {

    data class TransactionAccountVO(
        val id: String,
        val type: Account.Type,
        val companyId: String?,
        val name: String,
        val balance: Amount<Instrument.Data>,
        val balanceStr: String? = null,
        val isBalanceHidden: Boolean = false
    ) {
        /**
         * The balance is hidden only when the account has an owning user who differs from the
         * context's user; a null owner leaves it visible. balanceStr keeps its null default.
         */
        constructor(account: Account): this(
            id = account.id,
            type = account.type,
            companyId = account.company?.id,
            name = account.title,
            balance = Amount(account.balance, account.instrument.data),
            isBalanceHidden = account.user != null && account.user != account.context.user
        )
        // Debt accounts are identified by the counterparty and the balance instrument
        val accountKey = when {
            // The payee built here has a null id and carries the account name.
            type == Account.Type.DEBT -> AccountId.DebtAccountId(TransactionPayee(id = null, name = name), balance.instrument.id, id)
            else -> AccountId.LocalAccountId(id)
        }
    }

    data class TransactionTagVO(
        val firstId: String,
        val title: String,
        val name: String,
        val icon: String?,
        val color: Long?
    ) {
        /**
         * When a tag has no icon, it takes its parent's icon; color has no such fallback.
         */
        constructor(tag: Tag): this(
            firstId = tag.id,
            title = tag.title,
            name = tag.name,
            icon = tag.icon ?: tag.parent?.icon,
            color = tag.color
        )
    }

    /**
     * Only OUTCOME transactions are marked as divisible.
     */
    constructor(transaction: Transaction) : this(
        id = transaction.id,
        type = transaction.type,
        sum = transaction.amount(),
        date = transaction.date,
        transactionDate = transaction.transactionDate,
        account = transaction.account(),
        payee = transaction.payee(),
        comment = transaction.comment,
        tag = transaction.tags(),
        qrCode = transaction.qrCode,
        originalSum = transaction.originalSum(),
        corrAccount = transaction.corrAccount(),
        mayHaveReceipt = transaction.mayHaveReceipt(),
        canBeDivided = transaction.type == MoneyObject.Type.OUTCOME
    )

}

/**
 * INCOME and DEBT read the income side. OUTCOME, LOAN and TRANSFER read the outcome side as an
 * absolute value, so an outcome of -250 is shown as 250.
 */
private fun Transaction.amount(): Amount<Instrument.Data> = when (type) {
    MoneyObject.Type.INCOME, MoneyObject.Type.DEBT ->
        Amount(amounts.income, amounts.incomeInstrument.data)
    MoneyObject.Type.OUTCOME, MoneyObject.Type.LOAN, MoneyObject.Type.TRANSFER ->
        Amount(amounts.outcome.abs(), amounts.outcomeInstrument.data)
}

/**
 * This uses the same split as amount(), but any type other than INCOME or DEBT falls through to
 * the outcome account.
 */
private fun Transaction.account(): TransactionDetailsVO.TransactionAccountVO = when (type) {
    MoneyObject.Type.INCOME, MoneyObject.Type.DEBT ->
        TransactionDetailsVO.TransactionAccountVO(incomeAccount)
    else -> TransactionDetailsVO.TransactionAccountVO(outcomeAccount)
}

private fun Transaction.payee(): TransactionPayee? {
    // Returns null only when both merchant and payeeName are absent. Otherwise the merchant's
    // title wins over payeeName.
    if (merchant == null && payeeName == null) return null
    return TransactionPayee(id = merchant?.id, name = merchant?.title ?: payeeName!!)
}

/**
 * An empty tag list becomes null, not an empty list.
 */
private fun Transaction.tags(): List<TransactionDetailsVO.TransactionTagVO>? = tag
    ?.takeIf { it.isNotEmpty() }?.map(TransactionDetailsVO::TransactionTagVO)

/**
 * A transfer gets an original sum when the two sides differ in value or in account instrument. For
 * example, an outcome of 100 and an income of 95 give Amount(95, income instrument). This branch
 * reads the income and outcome fields, not amounts.
 */
private fun Transaction.originalSum(): Amount<Instrument.Data>? = when {
    type == MoneyObject.Type.INCOME && originalIncome != null ->
        originalIncome!!.let { Amount(it.value, it.instrument.data) }
    type == MoneyObject.Type.OUTCOME && originalOutcome != null ->
        originalOutcome!!.let { Amount(it.value, it.instrument.data) }
    type == MoneyObject.Type.TRANSFER &&
            (income != outcome || incomeAccount.instrument != outcomeAccount.instrument) ->
        Amount(income, incomeAccount.instrument.data)
    else -> null
}

/**
 * This is the opposite side from account(). TRANSFER and LOAN show the outcome account, so their
 * correspondent is the income account; DEBT shows the income account, so its correspondent is the
 * outcome account.
 */
private fun Transaction.corrAccount(): TransactionDetailsVO.TransactionAccountVO? = when (type) {
    MoneyObject.Type.TRANSFER, MoneyObject.Type.LOAN ->
        TransactionDetailsVO.TransactionAccountVO(incomeAccount)
    MoneyObject.Type.DEBT ->
        TransactionDetailsVO.TransactionAccountVO(outcomeAccount)
    else -> null
}

// A QR code is enough; otherwise it depends on the instruments involved
private fun Transaction.mayHaveReceipt() = when {
    // A null or empty qrCode falls through to the instrument check. Ids from absent original
    // amounts enter the list as nulls and are passed to isSupported as they are.
    !qrCode.isNullOrEmpty() -> true
    else -> listOf(
        amounts.incomeInstrument.id,
        amounts.outcomeInstrument.id,
        originalIncome?.instrument?.id,
        originalOutcome?.instrument?.id,
        context.user.currency.id
    ).any { ReceiptService.isSupported(it) }
}
