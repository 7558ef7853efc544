/*
 * Validates the account through the interactor before anything is saved. A valid account produces
 * AccountSavedResult, which goes either to the caller's callback or onto a back stack entry before
 * navigating back. Each listed validation failure instead sets a matching alert as the state's
 * error and keeps the user on the screen.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.account.edit.EditAccountInteractorContract
import unnamed.Account
import unnamed.AccountSavedResult
import unnamed.BackDestination
import unnamed.NavigateOptions
import unnamed.resultKey

internal class EditAccountViewModelSaveAccountClosure1x1(
    private val viewModel: EditAccountViewModel,
    private val account: Account
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (viewModel.interactor.validate(account)) {
            EditAccountInteractorContract.AccountValidationResult.VALID -> {
                val navigation = viewModel.getState()
                val router = navigation.router
                val onResult = navigation.onResult
                // AccountSavedResult is referenced as an object, so both branches deliver the same
                // value.
                val result = AccountSavedResult
                // The result goes to the callback if one is set; otherwise it is left on the
                // back stack entry and the screen navigates back.
                if (onResult != null) {
                    onResult(result)
                } else {
                    val entry = kotlin.collections.a.G0(router.backStack.value.entries)
                    // With no entry the result is dropped, but navigation back still happens.
                    if (entry != null) {
                        // The key is derived from the result's class, so the receiving screen can
                        // look the result up by that type.
                        entry.screen.results.put(resultKey(AccountSavedResult::class), result)
                    }
                    router.navigator.navigate(BackDestination.DEFAULT, NavigateOptions(13))
                }
            }
            EditAccountInteractorContract.AccountValidationResult.EMPTY_TITLE -> {
                // Each failure only updates state through mapError with its alert. There is no
                // navigation, so the edit screen stays open for correction.
                viewModel.updateState { it.mapError { AlertModel.NoTitle } }
            }
            EditAccountInteractorContract.AccountValidationResult.EMPTY_INSTRUMENT -> {
                viewModel.updateState { it.mapError { AlertModel.NoCurrency } }
            }
            EditAccountInteractorContract.AccountValidationResult.EMPTY_CREDIT_LIMIT -> {
                viewModel.updateState { it.mapError { AlertModel.NoCreditLimit } }
            }
            EditAccountInteractorContract.AccountValidationResult.INVALID_INITIAL_BALANCE -> {
                viewModel.updateState { it.mapError { AlertModel.NoInitialBalance } }
            }
            EditAccountInteractorContract.AccountValidationResult.INVALID_CREDIT_LIMIT -> {
                viewModel.updateState { it.mapError { AlertModel.InvalidCreditLimit } }
            }
            EditAccountInteractorContract.AccountValidationResult.INVALID_DEPOSIT_EXPIRATION_DATE -> {
                // An invalid deposit expiration date is reported as a wrong date interval rather
                // than with an alert of its own.
                viewModel.updateState { it.mapError { AlertModel.WrongDateInterval } }
            }
            EditAccountInteractorContract.AccountValidationResult.EMPTY_DEPOSIT_EXPIRATION_DATE -> {
                // A missing date gets its own alert, distinct from the invalid-date case above.
                viewModel.updateState { it.mapError { AlertModel.NoExpirationDate } }
            }
            EditAccountInteractorContract.AccountValidationResult.EMPTY_DEPOSIT_INTEREST -> {
                viewModel.updateState { it.mapError { AlertModel.NoInterest } }
            }
        }
    }
}
