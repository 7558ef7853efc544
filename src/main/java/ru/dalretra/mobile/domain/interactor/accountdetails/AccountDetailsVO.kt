package ru.dalretra.mobile.domain.interactor.accountdetails

import app.budget.Instrument2 as Instrument
import amount.Amount
import amount.AmountOnDate
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Account

/**
 * Mutable snapshot of an account for the details screen; every field except id is overwritten in
 * place when the account changes.
 */
data class AccountDetailsVO(
        /**
         * Идентификатор счета для сохранения связи с моделью [Account].
         */
        val id: String,
        /**
         * Название счета.
         */
        var title: String,
        /**
         * Тип счета.
         */
        var type: Account.Type,
        /**
         * Состояние счета.
         */
        var state: State,
        /**
         * Идентификатор компании счета.
         */
        var companyId: String?,
        /**
         * Баланс счета.
         */
        var balance: Amount<Instrument.Data>,
        /**
         * Доступно на счете.
         */
        var available: Amount<Instrument.Data>? = null,
        /**
         * Контрагент счета.
         */
        var payee: TransactionPayee? = null,
        /**
         * Параметры льготного периода.
         */
        var gracePeriodParams: AmountOnDate<Instrument.Data>? = null) {
    /**
     * Combines archiving and budget inclusion into one value; DELETED is set when the account is
     * no longer found.
     */
    enum class State {
        /**
         * Счет включен в бюджет.
         */
        BALANCE,
        /**
         * Счет архивирован и включен в бюджет.
         */
        ARCHIVED_IN_BALANCE,
        /**
         * Счет исключен из бюджета.
         */
        OFF_BALANCE,
        /**
         * Счет архивирован и исключен из бюджета.
         */
        ARCHIVED,
        /**
         * Счет удален.
         */
        DELETED
    }
}
