/*
 * User choices on a plugin connection screen: retry or cancel.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings;

public interface PluginConnectionActions {
    void onRetry();
    void onCancel();
}
