/*
 * Adapts a provider of PluginEnvironment into a provider of TransactionJsonParser. Each get()
 * fetches the environment, passes it to owner.createAccountSyncService, and returns the result
 * through PluginUtils.checkNotNull.
 */
package ru.dalretra.android.zenplugin;

import inject.PresenterProvider;

import checks.PluginUtils;

import ru.dalretra.mobile.domain.plugin.PluginEnvironment;

public final class PluginProvider2 implements PresenterProvider {
    private final PresenterProvider provider;
    private final ZenPluginModule owner;

    public PluginProvider2(ZenPluginModule owner, PresenterProvider provider) {
        this.owner = owner;
        this.provider = provider;
    }

    @Override
    public TransactionJsonParser get() {
        return resolve(owner, (PluginEnvironment) provider.get());
    }

    public static PluginProvider2 of(ZenPluginModule owner, PresenterProvider provider) {
        return new PluginProvider2(owner, provider);
    }

    /**
     * Used by get() and by callers that already hold an environment; the cast expects
     * createAccountSyncService to return a TransactionJsonParser.
     */
    public static TransactionJsonParser resolve(ZenPluginModule owner, PluginEnvironment environment) {
        return (TransactionJsonParser) PluginUtils.checkNotNull(owner.createAccountSyncService(environment));
    }
}
