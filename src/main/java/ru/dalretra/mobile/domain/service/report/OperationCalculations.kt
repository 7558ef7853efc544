/*
 * Turns a money operation into report figures relative to a set of balance accounts: its split
 * income and outcome, its effect on savings accounts, and the counterpart of a transfer. Amounts
 * are converted into the target instrument at the operation date.
 */
package ru.dalretra.mobile.domain.service.report

import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.platform.Decimal

fun MoneyOperation.splitAmounts(instrument: Instrument2, calculationContext: CalculationContext): Pair<Decimal, Decimal> {
    val instrumentAmounts = toInstrumentAmounts()
    val incomeIsBalanceAccount = calculationContext.balanceAccounts.contains(incomeAccount.id)
    val outcomeIsBalanceAccount = calculationContext.balanceAccounts.contains(outcomeAccount.id)
    val incomeIsExcluded = calculationContext.includes(incomeAccount)
    // Income is zeroed for an account that includes accepts; income from any account outside
    // balanceAccounts is dropped below anyway, so this mainly changes the netting step.
    var incomeAmount = when {
        incomeIsExcluded -> Decimal.zero
        else -> convert(instrument, instrumentAmounts.income, instrumentAmounts.incomeInstrument, date)
    }
    var outcomeAmount = when {
        // Outcome is kept for a balance account, or for any account when debtOnly is set.
        outcomeIsBalanceAccount || calculationContext.debtOnly -> convert(instrument, instrumentAmounts.outcome, instrumentAmounts.outcomeInstrument, date)
        else -> Decimal.zero
    }
    // When both sides are positive they are netted so only the difference remains, e.g. income 100
    // and outcome 30 become 70 and 0; equal amounts, or differing instruments while
    // includeNonBalance is false, cancel both.
    if (incomeAmount.signum() > 0 && outcomeAmount.signum() > 0) {
        if (incomeAmount == outcomeAmount || (!calculationContext.includeNonBalance && instrumentAmounts.incomeInstrument != instrumentAmounts.outcomeInstrument)) {
            incomeAmount = Decimal.zero
            outcomeAmount = Decimal.zero
        } else if (incomeAmount > outcomeAmount) {
            incomeAmount -= outcomeAmount
            outcomeAmount = Decimal.zero
        } else {
            outcomeAmount -= incomeAmount
            incomeAmount = Decimal.zero
        }
    }

    // Drop amounts that don't match the calculation context type

    val type = calculationContext.type

    incomeAmount = when {
        !incomeIsBalanceAccount -> Decimal.zero
        type != null && type != MoneyObject.Type.INCOME && type != MoneyObject.Type.TRANSFER -> Decimal.zero
        else -> incomeAmount
    }

    outcomeAmount = when {
        !outcomeIsBalanceAccount -> Decimal.zero
        type != null && type != MoneyObject.Type.OUTCOME && type != MoneyObject.Type.TRANSFER -> Decimal.zero
        // Outcome is also dropped when the income account is outside balanceAccounts and includes
        // rejects it.
        !incomeIsBalanceAccount && !incomeIsExcluded -> Decimal.zero
        else -> outcomeAmount
    }

    return Pair(incomeAmount, outcomeAmount)
}

fun MoneyOperation.calculateNetChange(instrument: Instrument2, calculationContext: CalculationContext): Decimal {
    // An operation that both credits and debits the same savings account outside balanceAccounts,
    // with positive income, changes nothing.
    if (incomeAccount == outcomeAccount && incomeAccount.isSavings && income.signum() > 0 && !calculationContext.balanceAccounts.contains(incomeAccount.id)) {
        return Decimal.zero
    }
    val incomeAmount: Decimal = if (incomeAccount.isSavings) {
        convert(instrument, income, incomeAccount.instrument, date)
    } else {
        Decimal.zero
    }
    val outcomeAmount: Decimal = if (outcomeAccount.isSavings) {
        convert(instrument, outcome, outcomeAccount.instrument, date)
    } else {
        Decimal.zero
    }
    // Only savings sides count, e.g. income 100 into a savings account and outcome 40 from a
    // non-savings one give 100.
    return incomeAmount - outcomeAmount
}

fun MoneyOperation.getTransferTarget(instrument: Instrument2, calculationContext: CalculationContext): TransferTarget {
    return if (incomeAccount == outcomeAccount) {
        TransferTarget.NoTransfer
    } else {
        val incomeIsBalanceAccount = calculationContext.balanceAccounts.contains(incomeAccount.id)
        val outcomeIsBalanceAccount = calculationContext.balanceAccounts.contains(outcomeAccount.id)
        when {
            // With both sides inside or both outside balanceAccounts there is no counterpart to
            // name.
            outcomeIsBalanceAccount == incomeIsBalanceAccount -> TransferTarget.Transfer(null)
            // A debt counterpart is identified by a payee built from merchant and payee, with the
            // report instrument and the debt account id.
            outcomeIsBalanceAccount && incomeAccount.type == Account.Type.DEBT -> {
                val debtPayee = TransactionPayee.create(merchant, payee)!!
                TransferTarget.Transfer(AccountId.PayeeId(debtPayee, instrument.id, incomeAccount.id))
            }
            outcomeIsBalanceAccount -> TransferTarget.Transfer(AccountId.IdAccountId(incomeAccount.id))
            incomeIsBalanceAccount && outcomeAccount.type == Account.Type.DEBT -> {
                val debtPayee = TransactionPayee.create(merchant, payee)!!
                TransferTarget.Transfer(AccountId.PayeeId(debtPayee, instrument.id, outcomeAccount.id))
            }
            else -> TransferTarget.Transfer(AccountId.IdAccountId(outcomeAccount.id))
        }
    }
}
