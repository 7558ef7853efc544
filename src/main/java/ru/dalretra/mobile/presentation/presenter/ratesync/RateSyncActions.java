/*
 * Events for rate sync: start, retry, choosing a currency by provider id, sync clicks, loaded
 * PluginConnection2 rates, and query edits.
 */
package ru.dalretra.mobile.presentation.presenter.ratesync;

import ru.dalretra.mobile.domain.interactor.ratesync.PluginConnection2;

public interface RateSyncActions {
    void onStart();
    void onRetry();
    void onCurrencySelected(String providerId);
    void onSyncClicked();
    void onRatesLoaded(PluginConnection2 connection);
    void onQueryChanged(String query);
}
