/*
 * Lets a caller attach a currency-settings listener and push toolbar settings for display.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings;

public interface BalanceSettingsView {
    void attachListener(BalanceCurrencySettings listener);

    void showToolbarSettings(BalanceToolbarSettingsVO value);
}
