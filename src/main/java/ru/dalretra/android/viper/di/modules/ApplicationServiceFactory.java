package ru.dalretra.android.viper.di.modules;

/**
 * Exposes the module's provideIoScheduler result, typed as sb.m_2.
 */
public final class ApplicationServiceFactory implements dc.a_2 {
  private final ApplicationModule module;

  public ApplicationServiceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public sb.m_2 get() {
    return proxyProvideApplicationService(module);
  }

  public static ApplicationServiceFactory create(ApplicationModule module) {
    return new ApplicationServiceFactory(module);
  }

  /**
   * The result of provideIoScheduler goes through gb.c_2.d and is then cast to sb.m_2.
   */
  public static sb.m_2 proxyProvideApplicationService(ApplicationModule instance) {
    return (sb.m_2) gb.c_2.d(instance.provideIoScheduler());
  }
}
