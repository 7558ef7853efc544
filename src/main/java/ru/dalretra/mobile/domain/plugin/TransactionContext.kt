package ru.dalretra.mobile.domain.plugin

import app.budget.Merchant2 as Merchant
import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.data.plugin.PluginMerchant
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.ReminderMarker
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.UuidGenerator

/**
 * Контекст обработки транзакции плагина
 *
 * Инкапсулирует состояние обработки перевода, включая:
 * - Данные о счетах, валютах и суммах
 * - Промежуточное состояние обработки
 * - Данные о найденном или созданном переводе
 * - Информацию для контрагента (merchant)
 * - Предложения категорий
 */
class TransactionContext {
    /**
     * Состояние счета для транзакции
     *
     * @property accountData Данные о счете из плагина
     * @property accountId Идентификатор счета в системе
     * @property amountData Данные о сумме и валюте
     * @property amount Текущая сумма операции
     * @property initialAmount Начальная сумма операции
     * @property account Найденный счет
     * @property finalAmount Финальная сумма операции
     * @property overridden Флаг переопределения суммы
     */
    class AccountState {
        /**
         * Must be assigned before hasCompleteData or hasAccountMismatch is called, or reading it
         * throws UninitializedPropertyAccessException.
         */
        lateinit var accountData: PluginAccountState
        var accountId: String? = null
        var amountData: Amount<Instrument2>? = null
        var amount: Decimal = Decimal.zero
        var initialAmount: Decimal = Decimal.zero
        var finalAmount: Decimal = Decimal.zero
        var account: Account? = null
        var overridden = false
        var fee: Decimal = Decimal.zero
        var feeAccount: Account? = null
        val pluginAccount: PluginAccountState get() = accountData
        val hasData: Boolean get() = hasBalance()
        val hasAccount: Boolean get() = hasCompleteData()

        /**
         * Проверить совпадение ID счета с переданным значением
         *
         * @param accountId Идентификатор счета для сравнения
         * @return true если ID счета совпадает
         */
        fun matchesAccountId(accountId: String?): Boolean {
            // A null accountId never matches, even when the argument is also null.
            return this.accountId != null && this.accountId == accountId
        }

        /**
         * Проверить наличие данных о балансе
         *
         * @return true если указаны данные о сумме или сумма больше нуля
         */
        fun hasBalance(): Boolean {
            // A zero or negative amount counts as a balance only when amountData is present.
            return amountData != null || amount.signum() > 0
        }

        /**
         * Проверить полноту данных аккаунта
         *
         * @return true если указан ID аккаунта и есть данные о балансе
         */
        fun hasCompleteData(): Boolean {
            // Requires accountData to be initialised; the plugin account id is checked, not
            // accountId.
            return accountData.id != null && hasBalance()
        }
    }

    /**
     * Предложение для транзакции
     *
     * @property merchantVenueId ID заведения мерчанта
     * @property merchant Данные о мерчанте
     * @property payee Полное имя плательщика/получателя
     * @property tag Список предложенных категорий
     * @property transferAccounts Список счетов для перевода
     * @property transferType Тип перевода
     */
    data class Suggestion(
        val merchantVenueId: String? = null,
        val merchant: Merchant? = null,
        val payee: String? = null,
        val tag: List<Tag>? = null,
        val transferAccounts: List<Account>? = null,
        val transferType: String? = null,
    )

    /**
     * Уникальный идентификатор контекста
     */
    val uniqueId: String = UuidGenerator.newUuid()

    /**
     * Дата транзакции
     */
    lateinit var date: PlatformDate

    /**
     * Дата создания транзакции
     */
    lateinit var created: PlatformDate

    /**
     * Необязательный флаг транзакции
     */
    var optionalFlag: Boolean? = null

    /**
     * Временный идентификатор банка
     */
    lateinit var tempBankId: String
    val tempBankIdValue: String get() = tempBankId

    /**
     * Состояние счета, заполняемое из incomeAccount и income
     */
    val sourceState = AccountState()

    /**
     * Состояние счета, заполняемое из outcomeAccount и outcome
     */
    val targetState = AccountState()

    /**
     * Ключ мерчанта для идентификации
     */
    var merchantKey: String? = null

    /**
     * Предполагаемое имя плательщика
     */
    var suggestedName: String? = null

    /**
     * Информация о мерчанте
     */
    var merchant: PluginMerchant? = null

    /**
     * Найденный совпадающий перевод
     */
    var transactionMatch: TransactionMatch? = null

    /**
     * Все найденные переводы
     */
    val matches: MutableList<TransactionMatch> = mutableListOf()

    /**
     * Маркер инструмента для идентификации перевода
     */
    var instrument: ReminderMarker? = null

    /**
     * Список альтернативных предложений
     */
    val alternatives: MutableList<ReminderMarker> = mutableListOf()

    /**
     * Позиция в списке транзакций
     */
    var position: Int = 0

    /**
     * Источник транзакции (по умолчанию плагин)
     */
    var source: Transaction.Source = Transaction.Source.PLUGIN

    /**
     * Основное предложение
     */
    var suggestion: Suggestion? = null

    /**
     * Найденный перевод
     */
    val transaction: Transaction?
        get() = transactionMatch?.transaction

    /**
     * Основная категория перевода
     *
     * Определяется в следующем порядке:
     * 1. Категория из найденного перевода
     * 2. Первая категория из предложения, если перевод не найден или не имеет категории
     */
    val category: Tag?
        get() = transaction?.getFirstTag() ?: suggestion?.tag?.firstOrNull()

    /**
     * ID мерчанта из найденного перевода, иначе из предложения
     */
    val accountName: String?
        get() = transaction?.merchant?.id ?: suggestion?.merchant?.id

    /**
     * Записать данные о переводе в состояния счетов
     *
     * @param transaction Транзакция для записи
     */
    fun recordTransaction(transaction: Transaction) {
        // Income fills sourceState and outcome fills targetState; only account and initialAmount
        // change, so amount and finalAmount keep their values.
        sourceState.account = transaction.incomeAccount
        sourceState.initialAmount = transaction.income
        targetState.account = transaction.outcomeAccount
        targetState.initialAmount = transaction.outcome
    }

    /**
     * Проверить наличие расхождений в счетах
     *
     * @return true если данные счетов различаются
     */
    fun hasAccountMismatch(): Boolean {
        // Compares the two plugin account states with equals; both must already be initialised.
        return sourceState.accountData != targetState.accountData
    }
}
