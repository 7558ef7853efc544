package ru.dalretra.android.zenplugin;

import dc.a_2;

import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.model.entity.Connection;

/**
 * Provider that builds a fresh Connection from the module for each get call, using the current
 * context.
 */
public final class ConnectionFactory implements a_2 {
    private final ZenPluginModule module;
    private final a_2 contextProvider;

    public ConnectionFactory(ZenPluginModule zenPluginModule, a_2 provider) {
        module = zenPluginModule;
        contextProvider = provider;
    }

    public static ConnectionFactory create(ZenPluginModule zenPluginModule, a_2 provider) {
        return new ConnectionFactory(zenPluginModule, provider);
    }

    public static Connection provideConnection(ZenPluginModule zenPluginModule, ManagedObjectContext managedObjectContext) {
        return zenPluginModule.createConnection(managedObjectContext);
    }

    @Override
    public Connection get() {
        return provideConnection(module, (ManagedObjectContext) contextProvider.get());
    }
}
