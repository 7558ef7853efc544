/*
 * Handles the proceed button by branching on the current state in viewModel.stateHolder. A
 * purposes list needs at least one selected entry, which is stored, saved and then followed by the
 * matching purpose or the end of onboarding. A country and currency choice is saved only when both
 * codes are set. Saving runs in coroutines launched on viewModel.scope, so invoke returns before
 * they finish.
 */
package ru.dalretra.mobile.presentation.presenter.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.infrastructure.resources.StringResources

internal class AuthOnboardingViewModelOnProceedButtonClickClosure(
  private val viewModel: AuthOnboardingViewModel,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val state = viewModel.stateHolder.state.value
    if (state is EmptyState) {
      viewModel.stateFlow.tryEmit(NoneState)
    } else if (state is PickPurposesState) {
      val uiPurposes = state.purposes
      if (uiPurposes.any { purpose -> purpose.selected }) {
        // The error is cleared on the state read fresh from stateHolder, not on the captured
        // state.
        viewModel.stateFlow.value = viewModel.stateHolder.state.value.withError(null)
        // For example, three entries with only the second selected give a one-element list.
        val selectedPurposes = uiPurposes.mapNotNull { purpose -> if (purpose.selected) purpose.purpose else null }
        viewModel.selectedPurposes = selectedPurposes
        viewModel.scope.launch {
          viewModel.authOnboardingInteractor.savePurposes(
            state.purposes.filter { purpose -> purpose.selected }.map { purpose -> purpose.purpose },
          )
          // The next step is chosen only after savePurposes has finished, and a null purpose ends
          // onboarding.
          val purpose = viewModel.purposeOf(state)
          if (purpose != null) {
            viewModel.proceedWithPurpose(purpose)
          } else {
            viewModel.finishOnboarding()
          }
        }
      } else {
        // With nothing selected, the same state is shown again with the localized error text.
        viewModel.stateFlow.tryEmit(
          state.withError((viewModel.resources as StringResources).getString("onboarding_pickAnyOptionError")),
        )
      }
    } else if (state is SinglePurposeState) {
      val purpose = viewModel.purposeOf(state)
      if (purpose != null) {
        viewModel.proceedWithPurpose(purpose)
      } else {
        viewModel.finishOnboarding()
      }
    } else if (state is ChooseCountryAndCurrencyState) {
      val countryCode = state.countryCode
      // If either code is null, nothing is saved and no error is shown.
      if (countryCode != null) {
        val currencyCode = state.currencyCode
        if (currencyCode != null) {
          viewModel.scope.launch {
            viewModel.authOnboardingInteractor.setCountryCode(countryCode)
            viewModel.authOnboardingInteractor.setCurrencyCode(currencyCode)
            viewModel.stateFlow.emit(CountryAndCurrencySavedState(updateError = false))
          }
        }
      }
    }
  }
}
