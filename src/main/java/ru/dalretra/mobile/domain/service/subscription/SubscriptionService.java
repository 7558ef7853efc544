package ru.dalretra.mobile.domain.service.subscription;

import kotlin.coroutines.Continuation;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Subscription operations; Object results are Kotlin suspend results delivered through the
 * Continuation.
 */
public interface SubscriptionService {
    public abstract Object activatePromoCode(String code, Continuation continuation);

    public abstract Object cancelSubscriptionRenewal(Subscription subscription, Continuation continuation);

    public abstract Object setAutoRenew(boolean enabled, Continuation continuation);

    public abstract Object getSubscriptionStatus(Continuation continuation);

    public static abstract class DefaultArgs {
        // Fills in the Kotlin default argument selected by the bit mask.
        public static Object cancelSubscriptionRenewal(SubscriptionService subscriptionService, Subscription tier, Continuation continuation, int mask, Object handler) {
            Subscription tier2;
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancelSubscriptionRenewal");
            }
            if ((mask & 1) != 0) {
                tier2 = null;
            } else {
                tier2 = tier;
            }
            return subscriptionService.cancelSubscriptionRenewal(tier2, continuation);
        }
    }

    /**
     * Plan tiers; the entries list follows declaration order.
     */
    public static enum SubscriptionPlan {
        PREMIUM,
        FREE;

        private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    }
}
