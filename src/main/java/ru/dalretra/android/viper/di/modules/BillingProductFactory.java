package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct;

/**
 * Supplies the billing product type from the subscription module, asking the module again on every
 * get call.
 */
public final class BillingProductFactory implements dc.a_2<SubscriptionProduct.Billing> {
  private final SubscriptionModule module;

  public BillingProductFactory(SubscriptionModule module) {
    this.module = module;
  }

  public static BillingProductFactory create(SubscriptionModule module) {
    return new BillingProductFactory(module);
  }

  public static SubscriptionProduct.Billing provideBillingProduct(SubscriptionModule module) {
    return gb.c_2.d(module.provideBillingType());
  }

  @Override
  public SubscriptionProduct.Billing get() {
    return provideBillingProduct(module);
  }
}
