/*
 * Static setters that assign each injected value to DalreTra's package-private fields, with no
 * checks; a repeat call overwrites the earlier value. Providers are stored unresolved, so their
 * values are obtained only when DalreTra or its lifecycle handler calls get.
 */
package ru.dalretra.android;

import javax.inject.Provider;

import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager;

public abstract class DalreTraInjector {
    public static void injectAnalyticsTracker(DalreTra target, Provider provider) {
        target.analyticsTracker = provider;
    }

    public static void injectHostResolverProvider(DalreTra target, Provider provider) {
        target.hostResolverProvider = provider;
    }

    public static void injectRemoteConfigManager(DalreTra target, RemoteConfigManager manager) {
        target.remoteConfigManager = manager;
    }

    public static void injectSessionTracker(DalreTra target, Provider provider) {
        target.sessionTracker = provider;
    }

    public static void injectAuthObserver(DalreTra target, Provider provider) {
        target.authObserver = provider;
    }

    public static void injectCrashTracker(DalreTra target, Provider provider) {
        target.crashTracker = provider;
    }
}
