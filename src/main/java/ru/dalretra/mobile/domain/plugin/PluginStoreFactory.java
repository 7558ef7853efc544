/*
 * Creates a PluginStore bound to the given ManagedObjectContext.
 */
package ru.dalretra.mobile.domain.plugin;

import ru.dalretra.mobile.domain.model.ManagedObjectContext;

public interface PluginStoreFactory {
    PluginStore create(ManagedObjectContext context);
}
