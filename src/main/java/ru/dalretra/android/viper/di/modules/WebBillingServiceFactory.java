/*
 * Returns a WebBillingService.WebBillingUi built from LocalizedStrings and a CoroutineContext. get
 * resolves the strings provider before the context provider, casts both and hands them to the
 * SubscriptionModule through the static proxy, which rejects a null result with a
 * NullPointerException.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.service.subscription.billing.WebBillingService;
import ru.dalretra.mobile.presentation.LocalizedStrings;

public final class WebBillingServiceFactory implements javax.inject.Provider {
  private final SubscriptionModule module;

  /**
   * Must yield LocalizedStrings, the type that PresenterFactory returns.
   */
  private final javax.inject.Provider presenterProvider;

  /**
   * Must yield a CoroutineContext, which is passed second.
   */
  private final javax.inject.Provider contextProvider;

  public WebBillingServiceFactory(SubscriptionModule module,
      javax.inject.Provider presenterProvider,
      javax.inject.Provider contextProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public WebBillingService.WebBillingUi get() {
    return proxyProvideWebBillingService(module, (LocalizedStrings) presenterProvider.get(), (CoroutineContext) contextProvider.get());
  }

  public static WebBillingServiceFactory create(SubscriptionModule module,
      javax.inject.Provider presenterProvider,
      javax.inject.Provider contextProvider) {
    return new WebBillingServiceFactory(module, presenterProvider, contextProvider);
  }

  /**
   * The module method is provideWebBillingUi.
   */
  public static WebBillingService.WebBillingUi proxyProvideWebBillingService(SubscriptionModule instance,
      LocalizedStrings presenter, CoroutineContext context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideWebBillingUi(presenter, context));
  }
}
