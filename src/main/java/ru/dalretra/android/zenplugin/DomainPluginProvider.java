/*
 * Supplies the plugin store factory built by a ZenPluginModule through the PresenterProvider
 * contract: get delegates to the static providePlugin, which asks the module for the factory and
 * passes it through PluginUtils.checkNotNull before casting.
 */
package ru.dalretra.android.zenplugin;

import inject.PresenterProvider;

import util.PluginUtils;
import ru.dalretra.mobile.domain.plugin.PluginStoreFactory;

public final class DomainPluginProvider implements PresenterProvider {
    private final ZenPluginModule module;

    public DomainPluginProvider(ZenPluginModule module) {
        this.module = module;
    }

    public static DomainPluginProvider create(ZenPluginModule module) {
        return new DomainPluginProvider(module);
    }

    public static PluginStoreFactory providePlugin(ZenPluginModule module) {
        return (PluginStoreFactory) PluginUtils.checkNotNull(module.createInstrumentHandlerFactory());
    }

    @Override
    public PluginStoreFactory get() {
        return providePlugin(module);
    }
}
