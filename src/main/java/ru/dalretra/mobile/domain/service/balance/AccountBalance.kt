package ru.dalretra.mobile.domain.service.balance

import app.budget.Instrument2
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.TransactionDate
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.platform.Decimal

/**
 * Баланс аккаунта.
 */
data class AccountBalance(
    val accountId: AccountId,
    /** Дата, на которую рассчитан баланс. */
    val date: TransactionDate? = null,
    /**
     * Баланс из уже существующих данных (транзакций).
     */
    val balance: Decimal = Decimal.zero,
    /**
     * Баланс из уже существующих данных (транзакций), конвертированный в валюту пользователя.
     */
    val balanceInMainCurrency: Decimal = Decimal.zero,
    /**
     * Баланс из уже существующих данных (транзакций).
     * Значим только для баланса с контрагентом, выражает только часть данных,
     * касающихся выбранного аккаунта.
     */
    val privateBalance: Decimal = Decimal.zero,
    /**
     * Баланс из уже существующих данных (транзакций), конвертированный в валюту пользователя.
     * Значим только для баланса с контрагентом, выражает только часть данных,
     * касающихся выбранного аккаунта.
     */
    val privateBalanceInMainCurrency: Decimal = Decimal.zero
) {
    /**
     * Доступный баланс. Для баланса с контрагентом — личная часть,
     * если и она, и общий баланс ненулевые, иначе ноль.
     */
    val availableBalance: Decimal
        get() = when (accountId) {
            is AccountId.IdAccountId -> balance
            is AccountId.PayeeId -> if (privateBalance.signum() != 0 && balance.signum() != 0) privateBalance else Decimal.zero
        }

    /**
     * Доступный баланс, конвертированный в валюту пользователя.
     */
    val availableBalanceInMainCurrency: Decimal
        get() = when (accountId) {
            is AccountId.IdAccountId -> balanceInMainCurrency
            is AccountId.PayeeId -> if (privateBalance.signum() != 0 && balance.signum() != 0) privateBalanceInMainCurrency else Decimal.zero
        }

    /**
     * Resolves the instrument the balance is held in. For an own account it is the account's
     * instrument; for a counterparty balance it is looked up directly by the instrument id stored
     * in the key. Both casts throw if the context returns an object of another type, so the id
     * must refer to a loaded object of the expected model.
     */
    fun getInstrument(context: ManagedObjectContext): Instrument2 = when (val accountId = accountId) {
        is AccountId.IdAccountId ->
            (context.getObject(ManagedObjectId(Model.ACCOUNT, accountId.id)) as Account).instrument
        is AccountId.PayeeId ->
            (context.getObject(ManagedObjectId(Model.INSTRUMENT, accountId.instrumentId)) as Instrument2)
    }
}
