/*
 * Supplies SubscriptionProduct.Billing from SubscriptionModule.provideBillingType, asking the
 * module again on each get call. The module's result must be non-null, or checkNotNullFromProvides
 * throws.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct;

public final class BillingProductFactory implements javax.inject.Provider<SubscriptionProduct.Billing> {
  private final SubscriptionModule module;

  public BillingProductFactory(SubscriptionModule module) {
    this.module = module;
  }

  public static BillingProductFactory create(SubscriptionModule module) {
    return new BillingProductFactory(module);
  }

  public static SubscriptionProduct.Billing provideBillingProduct(SubscriptionModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideBillingType());
  }

  @Override
  public SubscriptionProduct.Billing get() {
    return provideBillingProduct(module);
  }
}
