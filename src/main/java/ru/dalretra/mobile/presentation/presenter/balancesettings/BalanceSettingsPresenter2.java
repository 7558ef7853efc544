/*
 * Handles balance settings input: start, checking an account on or off, choosing a currency,
 * choosing a balance mode, and finishing with done.
 */
package ru.dalretra.mobile.presentation.presenter.balancesettings;

import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceAccountsVO;
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceToolbarSettingsVO;
import ru.dalretra.mobile.domain.interactor.balancesettings.CurrencyVO;

public interface BalanceSettingsPresenter2 {
    void onItemChecked(BalanceAccountsVO.Account account, boolean checked);

    void onItemSelected(CurrencyVO currencyVO);

    void onDoneClick();

    void onBalanceModeSelected(BalanceToolbarSettingsVO.BalanceMode balanceMode);

    void onStart();
}
