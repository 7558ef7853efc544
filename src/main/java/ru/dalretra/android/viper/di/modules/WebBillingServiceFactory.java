package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.service.subscription.billing.WebBillingService;
import ru.dalretra.mobile.presentation.LocalizedStrings;

/**
 * Builds the WebBillingUi from LocalizedStrings and a CoroutineContext.
 */
public final class WebBillingServiceFactory implements dc.a_2 {
  private final SubscriptionModule module;

  private final dc.a_2 presenterProvider;

  private final dc.a_2 contextProvider;

  public WebBillingServiceFactory(SubscriptionModule module,
      dc.a_2 presenterProvider,
      dc.a_2 contextProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * presenterProvider is cast to LocalizedStrings, not to a presenter type. Wire it to the object
   * that yields the strings.
   */
  @Override
  public WebBillingService.WebBillingUi get() {
    return proxyProvideWebBillingService(module, (LocalizedStrings) presenterProvider.get(), (CoroutineContext) contextProvider.get());
  }

  public static WebBillingServiceFactory create(SubscriptionModule module,
      dc.a_2 presenterProvider,
      dc.a_2 contextProvider) {
    return new WebBillingServiceFactory(module, presenterProvider, contextProvider);
  }

  /**
   * The module method is provideWebBillingUi. The result is cast to the nested
   * WebBillingService.WebBillingUi type.
   */
  public static WebBillingService.WebBillingUi proxyProvideWebBillingService(SubscriptionModule instance,
      LocalizedStrings presenter, CoroutineContext context) {
    return (WebBillingService.WebBillingUi) gb.c_2.d(instance.provideWebBillingUi(presenter, context));
  }
}
