/*
 * Yields the LocalizedStrings obtained from a CoreModule's provideResources, without caching. Its
 * result type is the one that WebBillingServiceFactory casts its presenter input to.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.presentation.LocalizedStrings;

public final class PresenterFactory implements javax.inject.Provider {
  /**
   * Module whose provideResources runs on every get.
   */
  private final CoreModule component;

  public PresenterFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public LocalizedStrings get() {
    return proxyProvidePresenter(component);
  }

  public static PresenterFactory create(CoreModule component) {
    return new PresenterFactory(component);
  }

  /**
   * The result of provideResources goes through Preconditions.checkNotNullFromProvides.
   */
  public static LocalizedStrings proxyProvidePresenter(CoreModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideResources());
  }
}
