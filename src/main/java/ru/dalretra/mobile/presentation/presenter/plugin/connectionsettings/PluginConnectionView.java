/*
 * Display contract for a plugin connection flow: it shows preferences, the connection and its
 * PluginConnectionSummary, and progress through connecting, sync start and success. Errors come in
 * two forms, a PluginException tied to a given connection or any other Throwable shown as
 * unexpected. It can also open sync settings, hide loading and close.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings;

import ru.dalretra.mobile.data.plugin.PluginConnectionSummary;
import ru.dalretra.mobile.data.plugin.preferences.Preference;
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.PluginConnectionSettings;
import ru.dalretra.mobile.domain.plugin.PluginException;

public interface PluginConnectionView {
    void showPreference(Preference<?> pref);
    void showConnection(PluginConnectionSettings connection);
    void showConnectionError(PluginConnectionSettings pc, PluginException error);
    void showSyncSettings();
    void showConnecting();
    void showUnexpectedError(Throwable error);
    void showSyncStarted();
    void showSuccess();
    void close();
    void hideLoading();

    void showSummary(PluginConnectionSummary pluginConnectionSummary);
}
