/*
 * Derives a user's subscription state, and from it and a plugin's subscription requirement, lock
 * and analytics values. The analytics string is the state name only when the plugin needs a
 * subscription and the user lacks an eternal one.
 */
package domain.subscription

import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.plugin.UserSubscriptionState
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO
import ru.dalretra.mobile.domain.model.entity.User

fun User.userSubscriptionState(): UserSubscriptionState {
    // Order matters: an unpaid user is FREE even with a subscription string, and an eternal
    // subscription wins over an empty one, which counts as TRIAL.
    return when {
        !isPaid -> UserSubscriptionState.FREE
        hasEternalSubscription() -> UserSubscriptionState.ENDLESS
        subscription.isNullOrEmpty() -> UserSubscriptionState.TRIAL
        else -> UserSubscriptionState.PAID
    }
}

/** The plugin requires a subscription and the user has none. */
fun isLockedFor(plugin: PluginVO, user: User): Boolean =
    plugin.isSubscriptionRequired && user.userSubscriptionState() == UserSubscriptionState.FREE

/** The plugin requires a subscription and the user's subscription is not endless. */
fun isEndlessTaggedFor(plugin: PluginVO, user: User): Boolean =
    plugin.isSubscriptionRequired && !user.hasEternalSubscription()

fun PluginRepository.sumOfCurrentUsers(): Int {
    return findPlugins(true).sumOf { it.numberOfCurrentUsers } / 2
}

fun getSubscriptionStateAnalyticString(plugin: PluginVO, user: User): String? {
    return if (isEndlessTaggedFor(plugin, user)) {
        user.userSubscriptionState().name
    } else {
        null
    }
}
