/*
 * Wraps a bound navigator as a no-argument callback that, when run, opens the reminder marker
 * transactions screen with fixed navigation options.
 */
package ru.dalretra.mobile.presentation.view.remindermarkeractions

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.NavigationOptions
import unnamed.Navigator
import unnamed.Screen

internal class ReminderMarkerActionsNavigationReminderMarkerActionsLinkTransactionEntryClosure2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * The receiver bound at construction must be a Navigator, or this cast throws on each call.
     */
    override fun invoke() {
        (receiver as Navigator).navigate(Screen.ReminderMarkerTransactions, NavigationOptions(27))
    }
}
