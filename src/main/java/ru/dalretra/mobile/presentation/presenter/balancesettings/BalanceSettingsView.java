/*
 * Renders balance settings: the balance mode, the toolbar settings, the sort order, the account
 * list object, and a list of items shown against a currency.
 */
package ru.dalretra.mobile.presentation.presenter.balancesettings;

import java.util.List;

import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceAccountsVO;
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceCurrencySettings;
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceToolbarSettingsVO;
import ru.dalretra.mobile.domain.interactor.balancesettings.CurrencyVO;

public interface BalanceSettingsView {
    void showBalanceMode(BalanceToolbarSettingsVO.BalanceMode balanceMode);

    void showSettingsItem(BalanceAccountsVO balanceAccountsVO);

    /**
     * Takes a raw List, unchecked at compile time, together with the CurrencyVO it is shown
     * against.
     */
    void showItems(List list, CurrencyVO currencyVO);

    void showToolbarSettings(BalanceToolbarSettingsVO balanceToolbarSettingsVO);

    void showSortOrder(BalanceCurrencySettings balanceCurrencySettings);
}
