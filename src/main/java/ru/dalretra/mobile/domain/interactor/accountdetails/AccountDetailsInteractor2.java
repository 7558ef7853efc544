package ru.dalretra.mobile.domain.interactor.accountdetails;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.domain.model.AccountId;

/**
 * Suspending account queries; each one takes a Continuation and returns Object.
 */
public interface AccountDetailsInteractor2 {

    Object getAccountState(final Continuation continuation);

    Object getAccountBalance(final Continuation continuation);

    Object getAccountById(final AccountId accountId, final Continuation continuation);

    Object getArchivedAccounts(final Continuation continuation);

    Object getBalanceAccounts(final Continuation continuation);

    Object getOffBalanceAccounts(final Continuation continuation);

}
