/*
 * Holds the display state of one subscription plan: its type, connection status, optional expiry
 * date, feature list, free flag and optional current subscription id. Equality, hashing and the
 * string form are hand-written and cover all six properties, so instances with the same values
 * behave like data-class values in sets and maps.
 */
package ru.dalretra.mobile.domain.interactor.subscription.subscribe

import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.platform.PlatformDate

class SubscriptionPlanVO(
    val type: SubscriptionService.SubscriptionPlan,
    val connected: ConnectionType,
    val tillDate: PlatformDate?,
    val features: List<FeatureVO>,
    val isFree: Boolean,
    val currentSubscriptionId: String?
) {
    /**
     * Being a data class, each feature compares by name and availability, which lets the list
     * comparison in equals work element by element.
     */
    data class FeatureVO(
        val name: String,
        val available: Boolean
    )

    @Suppress("unused")
    enum class ConnectionType {
        NONE,
        CURRENT,
        NO_SUBSCRIPTION,
        TRIAL,
        SUBSCRIPTION,
        EVERLASTING
    }

    /**
     * Checks identity first, then each property in declaration order; the nullable tillDate and
     * currentSubscriptionId match only when both are null or both are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubscriptionPlanVO) return false

        if (type != other.type) return false
        if (connected != other.connected) return false
        if (tillDate != other.tillDate) return false
        if (features != other.features) return false
        if (isFree != other.isFree) return false
        if (currentSubscriptionId != other.currentSubscriptionId) return false

        return true
    }

    /**
     * Folds each property in with multiplier 31, with null adding 0 and isFree adding 1 or 0; two
     * plans differing only in isFree end up with hashes 31 apart, allowing for Int wraparound.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + connected.hashCode()
        result = 31 * result + (tillDate?.hashCode() ?: 0)
        result = 31 * result + features.hashCode()
        result = 31 * result + (if (isFree) 1 else 0)
        result = 31 * result + (currentSubscriptionId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SubscriptionPlanVO(type=$type, connected=$connected, tillDate=$tillDate, features=$features, isFree=$isFree, currentSubscriptionId=$currentSubscriptionId)"
    }
}
