/*
 * Picks from a list the subscription to use for a given billing, looking only at active
 * subscriptions.
 */
package ru.dalretra.mobile.domain.service.subscription;

import java.util.Iterator;
import java.util.List;

public abstract class SubscriptionProductsKt {
    public static final Subscription findSubscriptionByBilling(List list, SubscriptionProduct.Billing billing) {
        return pickSubscription(list, billing);
    }

    // Prefers an active subscription with the given billing, else the first active one.
    private static final Subscription pickSubscription(List list, SubscriptionProduct.Billing billing) {
        Subscription subscription;
        Iterator it = list.iterator();
        Subscription subscription2 = null;
        while (it.hasNext()) {
            Subscription subscription3 = (Subscription) it.next();
            if (subscription3.isActive()) {
                // Billing is compared with ==, so it matches by reference.
                if (subscription3.getBilling() == billing) {
                    return subscription3;
                }
                // Only the first active entry with a different billing is kept. For example, with
                // [inactive A, active B, active C] where only C has the wanted billing, B is kept
                // and then C is returned.
                if (subscription2 == null) {
                    subscription = subscription3;
                    subscription2 = subscription;
                }
            }
        }
        // Returns null when the list is empty or holds no active subscription.
        return subscription2;
    }
}
