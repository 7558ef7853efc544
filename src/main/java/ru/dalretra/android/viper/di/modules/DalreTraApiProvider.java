package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.repository.DalreTraAPI;

/**
 * Factory that hands out the core module's DalreTraAPI; nothing is stored, so each get() asks the
 * module afresh.
 */
public final class DalreTraApiProvider implements javax.inject.Provider {
  private final CoreModule component;

  public DalreTraApiProvider(CoreModule component) {
    this.component = component;
  }

  public static DalreTraApiProvider create(CoreModule component) {
    return new DalreTraApiProvider(component);
  }

  public static DalreTraAPI provideDalreTraApi(CoreModule instance) {
    // The result passes through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDalreTraApi());
  }

  @Override
  public DalreTraAPI get() {
    return provideDalreTraApi(component);
  }
}
