/*
 * Loads an account's balance figures into an AccountBalanceVO, adjusts such value objects in
 * memory, and writes them back to the account. loadBalance and recalculateBalance each switch to
 * backgroundContext and build their own ManagedObjectContext, so no fetched entity is shared
 * between calls. increaseBalance, decreaseBalance and setBalance are plain functions that return
 * adjusted copies and touch no storage. Their results can be passed to recalculateBalance, which
 * stores the balance and credit limit.
 */
package ru.dalretra.mobile.domain.interactor.accountbalance

import amount.Amount
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionHelper
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isNotZero as isPresent

class AccountBalanceInteractor(
    private val repository: Repository,
    private val backgroundContext: CoroutineContext
) : AccountBalanceInteractor2 {

    override suspend fun loadBalance(accountId: String): AccountBalanceVO {
        return withContext(backgroundContext) {
            val context = ManagedObjectContext(repository = repository)
            val account = context.fetch(FetchRequest.byId<Account>(accountId))
                .firstOrNull() ?: throw Exception("Account $accountId not found")
            // Every Amount built below uses this account's instrument data.
            val currency = account.instrument.toData()
            // Available funds and credit limit are only shown for cards and checking accounts
            val useCreditLimit = account.creditLimit.isPresent() && (account.type == Account.Type.CARD || account.type == Account.Type.CHECKING)
            // Available funds are clamped at zero: balance -300 with limit 1000 gives 700, while
            // balance -1200 gives 0.
            val available = if (useCreditLimit) Amount(maxOf(Decimal.zero, account.balance + account.creditLimit), currency) else null
            val creditLimit = if (useCreditLimit) Amount(account.creditLimit, currency) else null
            // transactionSum is balance minus startBalance, so balance 500 with start 200 gives
            // 300.
            AccountBalanceVO(
                id = account.id,
                title = account.title,
                balance = Amount(account.balance, currency),
                startBalance = Amount(account.startBalance, currency),
                transactionSum = Amount(account.balance - account.startBalance, currency),
                available = available,
                creditLimit = creditLimit
            )
        }
    }

    override suspend fun recalculateBalance(accountBalance: AccountBalanceVO) {
        withContext(backgroundContext) {
            val context = ManagedObjectContext(repository = repository)
            val account = context.fetch(FetchRequest.byId<Account>(accountBalance.id)).firstOrNull()
            // An unknown id is ignored without error, unlike loadBalance which throws.
            if (account != null) {
                // Shifting startBalance by the old difference keeps balance minus startBalance
                // unchanged: balance 500, start 200 and new balance 800 give start 500.
                val difference = account.balance - account.startBalance
                account.balance = accountBalance.balance.sum
                account.startBalance = accountBalance.balance.sum - difference
                // The credit limit is stored, as its absolute value, only for cards and checking
                // accounts; for other types a supplied limit is ignored.
                if (accountBalance.creditLimit != null && (account.type == Account.Type.CARD || account.type == Account.Type.CHECKING)) {
                    account.creditLimit = accountBalance.creditLimit.sum.abs()
                }
                // Called with the current time on the already updated account, before save.
                BalanceCorrectionHelper.clearStaleCorrection(account, PlatformDate())
                context.save()
            }
        }
    }

    /**
     * Treats the input as the wanted available funds, turning a negative value into zero, and sets
     * balance to available minus the absolute limit, so 700 with limit 1000 gives -300.
     * startBalance moves by the same amount as balance.
     */
    override fun increaseBalance(accountBalance: AccountBalanceVO, available: Decimal): AccountBalanceVO {
        val fixedAvailable = maxOf(Decimal.zero, available)
        val creditLimit = accountBalance.creditLimit?.sum?.abs() ?: Decimal.zero
        val balance = fixedAvailable - creditLimit
        return accountBalance.copy(
            balance = Amount(balance, accountBalance.balance.instrument),
            startBalance = Amount(accountBalance.startBalance.sum + balance - accountBalance.balance.sum, accountBalance.balance.instrument),
            available = Amount(fixedAvailable, accountBalance.balance.instrument)
        )
    }

    /**
     * Sets balance directly and derives available as balance plus the absolute limit, clamped at
     * zero: -1200 with limit 1000 gives 0. startBalance moves by the balance change.
     */
    override fun decreaseBalance(accountBalance: AccountBalanceVO, balance: Decimal): AccountBalanceVO {
        val creditLimit = accountBalance.creditLimit?.sum?.abs() ?: Decimal.zero
        val available = balance + creditLimit
        return accountBalance.copy(
            balance = Amount(balance, accountBalance.balance.instrument),
            startBalance = Amount(accountBalance.startBalance.sum + balance - accountBalance.balance.sum, accountBalance.balance.instrument),
            available = Amount(maxOf(Decimal.zero, available), accountBalance.balance.instrument)
        )
    }

    /**
     * Replaces the credit limit, turning negatives into zero, and recomputes available from the
     * unchanged balance: balance -300 with new limit 500 gives 200.
     */
    override fun setBalance(accountBalance: AccountBalanceVO, creditLimit: Decimal): AccountBalanceVO {
        val fixedCreditLimit = maxOf(Decimal.zero, creditLimit)
        return accountBalance.copy(
            available = Amount(maxOf(Decimal.zero, accountBalance.balance.sum + fixedCreditLimit), accountBalance.balance.instrument),
            creditLimit = Amount(fixedCreditLimit, accountBalance.balance.instrument)
        )
    }
}
