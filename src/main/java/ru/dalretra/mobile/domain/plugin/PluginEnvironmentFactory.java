/*
 * Builds a PluginEnvironment bound to the given ManagedObjectContext.
 */
package ru.dalretra.mobile.domain.plugin;

import ru.dalretra.mobile.domain.model.ManagedObjectContext;

public interface PluginEnvironmentFactory {
    PluginEnvironment create(ManagedObjectContext context);
}
