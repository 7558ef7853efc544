/*
 * Provider of Connection objects. get takes a ManagedObjectContext from the wrapped provider on
 * every call and passes it with the module to provideConnection, which delegates to
 * ZenPluginModule.createConnection.
 */
package ru.dalretra.android.zenplugin;

import javax.inject.Provider;

import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.model.entity.Connection;

public final class ConnectionFactory implements Provider {
    private final ZenPluginModule module;
    private final Provider contextProvider;

    public ConnectionFactory(ZenPluginModule zenPluginModule, Provider provider) {
        module = zenPluginModule;
        contextProvider = provider;
    }

    public static ConnectionFactory create(ZenPluginModule zenPluginModule, Provider provider) {
        return new ConnectionFactory(zenPluginModule, provider);
    }

    public static Connection provideConnection(ZenPluginModule zenPluginModule, ManagedObjectContext managedObjectContext) {
        return zenPluginModule.createConnection(managedObjectContext);
    }

    @Override
    public Connection get() {
        // contextProvider must yield a ManagedObjectContext; anything else fails the cast with
        // ClassCastException.
        return provideConnection(module, (ManagedObjectContext) contextProvider.get());
    }
}
