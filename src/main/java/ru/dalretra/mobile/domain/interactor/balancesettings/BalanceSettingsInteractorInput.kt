package ru.dalretra.mobile.domain.interactor.balancesettings

interface BalanceSettingsInteractorInput {
    suspend fun loadBalanceSettings(): BalanceCurrencySettings
    suspend fun loadBalanceModes(): BalanceAccountsVO
    suspend fun loadBalanceState(): List<CurrencyVO>
    suspend fun addBalanceItem(account: BalanceAccountsVO.Account)
    suspend fun removeBalanceItem(account: BalanceAccountsVO.Account)
    suspend fun updateBalanceItem(item: CurrencyVO)
    suspend fun resetBalanceSettings(): BalanceToolbarSettingsVO
    suspend fun loadToolbarSettings(): CurrencyVO
    suspend fun setBalanceMode(mode: BalanceToolbarSettingsVO.BalanceMode)
}
