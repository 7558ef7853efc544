/*
 * Supplies the account-sync callback held by a ZenPluginModule through the PresenterProvider
 * interface. get() delegates to the static provideHandler, which asks the module for its account
 * handler listener on every call, so nothing is cached here.
 */
package ru.dalretra.android.zenplugin;

import inject.PresenterProvider;

import ru.dalretra.mobile.domain.plugin.PluginAccountHandler;

public final class PluginAccountHandlerProvider implements PresenterProvider {
    private final ZenPluginModule component;

    public PluginAccountHandlerProvider(ZenPluginModule zenPluginModule) {
        this.component = zenPluginModule;
    }

    public static PluginAccountHandlerProvider create(ZenPluginModule zenPluginModule) {
        return new PluginAccountHandlerProvider(zenPluginModule);
    }

    public static PluginAccountHandler.AccountSyncCallback provideHandler(ZenPluginModule zenPluginModule) {
        return zenPluginModule.getAccountHandlerListener();
    }

    @Override
    public PluginAccountHandler.AccountSyncCallback get() {
        return provideHandler(this.component);
    }
}
