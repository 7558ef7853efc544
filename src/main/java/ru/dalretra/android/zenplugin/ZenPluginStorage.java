/*
 * String key-value storage for a plugin's data, plus a JSON preferences object.
 */
package ru.dalretra.android.zenplugin;

import org.json.JSONObject;

public interface ZenPluginStorage {

    void saveData(String data, String name);

    String getDataWithKey(String name);

    JSONObject getPreferences();
}
