package ru.dalretra.mobile.domain.interactor.wizard.currency

interface CurrencyInteractor {
    suspend fun setCurrency(id: String)

    suspend fun getSelectedCurrency(): String?
}
