package ru.dalretra.android.viper.di.modules;

/**
 * Exposes the module's provideBackgroundScheduler result, typed as sb.m_2.
 */
public final class ApplicationAltServiceFactory implements dc.a_2 {
  private final ApplicationModule module;

  public ApplicationAltServiceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public sb.m_2 get() {
    return proxyProvideApplicationAltService(module);
  }

  public static ApplicationAltServiceFactory create(ApplicationModule module) {
    return new ApplicationAltServiceFactory(module);
  }

  /**
   * Same shape as ApplicationServiceFactory but backed by provideBackgroundScheduler. Wiring the
   * two factories the wrong way round would swap the IO and background schedulers.
   */
  public static sb.m_2 proxyProvideApplicationAltService(ApplicationModule instance) {
    return (sb.m_2) gb.c_2.d(instance.provideBackgroundScheduler());
  }
}
