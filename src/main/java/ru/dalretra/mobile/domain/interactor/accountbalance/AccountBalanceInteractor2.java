package ru.dalretra.mobile.domain.interactor.accountbalance;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.platform.Decimal;

/**
 * Suspending calls take a Continuation and return Object. Calls that take an AccountBalanceVO
 * return an adjusted value object.
 */
public interface AccountBalanceInteractor2 {

    Object loadBalance(final String accountId, final Continuation continuation);

    Object recalculateBalance(final AccountBalanceVO item, final Continuation continuation);

    AccountBalanceVO increaseBalance(final AccountBalanceVO item, final Decimal amount);

    AccountBalanceVO setBalance(final AccountBalanceVO item, final Decimal amount);

    AccountBalanceVO decreaseBalance(final AccountBalanceVO item, final Decimal amount);

}
