package ru.dalretra.mobile.domain.interactor.balancesettings

/**
 * The main currency that balances are shown in.
 */
data class BalanceCurrencySettings(val currency: CurrencyVO)
