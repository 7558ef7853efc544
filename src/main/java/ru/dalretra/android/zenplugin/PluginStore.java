/*
 * String values stored under ids, with the whole store exportable as a JSONObject.
 */
package ru.dalretra.android.zenplugin;

import org.json.JSONObject;

public interface PluginStore {
    String getValue(String id);

    void putValue(String id, String value);

    JSONObject toJson();
}
