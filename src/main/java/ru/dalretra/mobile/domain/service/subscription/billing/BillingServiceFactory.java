/*
 * Returns the BillingService that handles the given subscription billing.
 */
package ru.dalretra.mobile.domain.service.subscription.billing;

import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct;

public interface BillingServiceFactory {
    BillingService create(SubscriptionProduct.Billing billing);
}
