package ru.dalretra.mobile.domain.interactor.balancesettings

import app.budget.Instrument2 as Instrument

data class CurrencyVO(
    val id: String,
    val title: String,
    val symbol: String,
    val code: String
) {
    /**
     * Named FACTORY, so Java callers reach create through CurrencyVO.FACTORY rather than
     * Companion.
     */
    companion object FACTORY {
        fun create(instrument: Instrument) = CurrencyVO(
            id = instrument.id,
            title = instrument.title,
            symbol = instrument.symbol,
            code = instrument.code
        )
    }
}
