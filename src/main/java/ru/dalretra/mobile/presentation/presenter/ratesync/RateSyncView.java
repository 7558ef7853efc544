/*
 * Shows progress, rates as plain strings, an error, or sync results as PluginConnection2 objects.
 */
package ru.dalretra.mobile.presentation.presenter.ratesync;

import java.util.List;

public interface RateSyncView {
    void showProgress();
    void showRates(List<String> connections);
    void showError();
    void showSyncResults(List<ru.dalretra.mobile.domain.interactor.ratesync.PluginConnection2> connections);
}
