package ru.dalretra.mobile.domain.service.subscription

/**
 * Результат совершения транзакции со стороны платежной системы
 */
sealed class SubscriptionResult : Throwable() {
    /** Выполнение транзакции */
    class Loading : SubscriptionResult()

    /** Удачное завершение транзакции */
    class Completed : SubscriptionResult()

    /** Транзакция отменена */
    class Cancelled : SubscriptionResult()

    /** Платеж не поддерживается на данном аккаунте */
    class NotAuthorized : SubscriptionResult()

    /**
     * Произошла ошибка при оплате
     */
    class Failure(override val message: String) : SubscriptionResult()

    class Error(override val message: String? = null) : SubscriptionResult()

    /**
     * Платежная система, которую нельзя использовать в данной версии приложения
     *
     * @param billing платежная система в тарифе
     */
    data class UnsupportedBilling(val billing: SubscriptionProduct.Billing) : SubscriptionResult()
}
