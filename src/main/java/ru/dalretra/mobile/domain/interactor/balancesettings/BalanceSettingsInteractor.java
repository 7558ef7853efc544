/*
 * Suspending operations for balance settings: loading settings, modes, state and toolbar settings;
 * adding, removing and updating balance items; resetting; and setting a balance mode. Each takes a
 * Continuation and returns Object, as Kotlin suspend functions appear from Java.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings;

import kotlin.coroutines.Continuation;

public interface BalanceSettingsInteractor {
    Object loadBalanceSettings(Continuation continuation);

    Object loadBalanceModes(Continuation continuation);

    Object loadBalanceState(Continuation continuation);

    Object addBalanceItem(BalanceAccountsVO.AccountItem item, Continuation continuation);

    Object removeBalanceItem(BalanceAccountsVO.AccountItem item, Continuation continuation);

    Object updateBalanceItem(CurrencyVO item, Continuation continuation);

    Object resetBalanceSettings(Continuation continuation);

    Object loadToolbarSettings(Continuation continuation);

    Object setBalanceMode(BalanceToolbarSettingsVO.BalanceMode mode, Continuation continuation);
}
