package ru.dalretra.mobile.domain.interactor.plugin.connectionsettings;

import java.util.List;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.data.plugin.preferences.Preference;
import ru.dalretra.mobile.domain.plugin.RecordSource;

/**
 * checkConnection suspends and tests one key and value pair.
 */
public interface ConnectionSettingsInteractor {
    void bindConnectionSettings(PluginConnectionSettings pluginConnectionSettings, RecordSource recordSource);

    Object checkConnection(String key, String value, Continuation continuation);

    Preference createConnectionPreference(List<Preference> list);

    Object loadConnectionSettings(PluginConnectionSettings pluginConnectionSettings, Continuation continuation);

    Object saveConnectionSettings(PluginConnectionSettings pluginConnectionSettings, Continuation continuation);
}
