/*
 * Defers actions until authorization is reported. setAuthorized sends each state into a conflated
 * broadcast channel. Each onAuthSucceeded call opens its own subscription, runs its action on the
 * first true, then cancels. Since the channel keeps the latest value, a new subscriber immediately
 * sees the last reported state.
 */
package ru.dalretra.android.domain.auth

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import io.reactivex.functions.Action

class AuthCheckDelegate(uiContext: CoroutineContext) {
    private val context = uiContext
    private val authChannel = ConflatedBroadcastChannel<Boolean>()

    fun onAuthSucceeded(action: Action) {
        val subscription = authChannel.openSubscription()
        GlobalScope.launch(context) {
            subscription.consumeEach { authorized ->
                if (authorized) {
                    action.run()
                    // Cancelling ends consumeEach, so the action runs at most once per call.
                    subscription.cancel()
                }
            }
        }
    }

    fun setAuthorized(authorized: Boolean) {
        GlobalScope.launch(context) {
            authChannel.send(authorized)
        }
    }
}
