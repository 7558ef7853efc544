package ru.dalretra.android.viper.di.modules;

/**
 * Returns the module's parsing scheduler, typed as sb.m_2, freshly on each get().
 */
public final class StorageProvider implements dc.a_2 {
  private final ApplicationModule module;

  public StorageProvider(ApplicationModule module) {
    this.module = module;
  }

  public static StorageProvider create(ApplicationModule module) {
    return new StorageProvider(module);
  }

  public static sb.m_2 provideStorage(ApplicationModule instance) {
    // The scheduler passes through gb.c_2.d before the cast.
    return (sb.m_2) gb.c_2.d(instance.provideParsingScheduler());
  }

  @Override
  public sb.m_2 get() {
    return provideStorage(module);
  }
}
