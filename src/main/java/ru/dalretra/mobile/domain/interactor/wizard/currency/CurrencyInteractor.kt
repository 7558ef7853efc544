package ru.dalretra.mobile.domain.interactor.wizard.currency

import app.budget.Instrument2

interface CurrencyInteractor {
    suspend fun setCurrency(id: String)

    suspend fun getSelectedCurrency(): Instrument2.Data?
}
