/*
 * Plugin store that returns an Instrument2 for a key and saves a string under a key.
 */
package ru.dalretra.mobile.domain.plugin;

import app.budget.Instrument2;

public interface PluginStore {
    Instrument2 loadAccountData(String key);

    void saveValue(String key, String value);
}
