/*
 * Provider that builds a ManagedObjectContext from a ZenPluginModule and a second provider. get()
 * first pulls a Repository from contextProvider, then hands it to the module's
 * createManagedObjectContext and returns the result passed through PluginUtils.checkNotNull.
 */
package ru.dalretra.android.zenplugin;

import inject.PresenterProvider;

import checks.PluginUtils;
import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.model.Repository;

public final class ManagedObjectContextProvider implements PresenterProvider {
  private final ZenPluginModule component;

  private final PresenterProvider contextProvider;

  public ManagedObjectContextProvider(ZenPluginModule component, PresenterProvider contextProvider) {
    this.component = component;
    this.contextProvider = contextProvider;
  }

  public static ManagedObjectContextProvider create(ZenPluginModule component, PresenterProvider contextProvider) {
    return new ManagedObjectContextProvider(component, contextProvider);
  }

  public static ManagedObjectContext provideManagedObjectContext(ZenPluginModule instance, Repository context) {
    return PluginUtils.checkNotNull(instance.createManagedObjectContext(context));
  }

  @Override
  public ManagedObjectContext get() {
    // The cast assumes contextProvider yields a Repository; anything else fails here with
    // ClassCastException. Both providers are queried again on every call.
    return provideManagedObjectContext(component, (Repository) contextProvider.get());
  }
}
