/*
 * Fetches a RemoteConfig, optionally with a timeout, and can reset or invalidate it.
 */
package ru.dalretra.mobile.data.remoteconfig;

public interface RemoteConfigManager {

    RemoteConfig fetchConfig();

    RemoteConfig fetchConfig(long timeout);

    void reset();

    void invalidate();

}
