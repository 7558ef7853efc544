/*
 * Reads the stored country and currency codes from the interactor, turns them into display names
 * through the view model, checks whether the currency is available, and emits the resulting
 * ChooseCountryAndCurrencyState with updateError cleared.
 */
package ru.dalretra.mobile.presentation.presenter.auth

import kotlinx.coroutines.CoroutineScope

internal class AuthOnboardingViewModelEmitChooseCountryAndCurrencyStateClosure(
  private val viewModel: AuthOnboardingViewModel,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Both codes are read first, so the names and the availability check all come from the same
    // pair.
    val countryCode = viewModel.authOnboardingInteractor.getCountryCode()
    val currencyCode = viewModel.authOnboardingInteractor.getCurrencyCode()
    viewModel.stateFlow.emit(
      ChooseCountryAndCurrencyState(
        countryCode = countryCode,
        countryName = viewModel.countryName(countryCode),
        currencyCode = currencyCode,
        currencyName = viewModel.currencyName(currencyCode),
        currencyIsAvailable = viewModel.authOnboardingInteractor.isCurrencyAvailable(currencyCode),
        updateError = false,
      ),
    )
  }
}
