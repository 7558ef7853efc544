/*
 * Wraps a bound router as a no-argument callback that, when run, opens the notifications screen
 * with a fixed set of navigation options.
 */
package ru.dalretra.mobile.presentation.view.remindermarkeractions

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.NavigationOptions
import unnamed.Screen
import unnamed.SyncSettingsRouter

internal class ReminderMarkerActionsNavigationReminderMarkerActionsEntriesClosure2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    /**
     * The receiver bound at construction must be a SyncSettingsRouter, or this cast throws.
     */
    override fun invoke() {
        (receiver as SyncSettingsRouter).navigate(Screen.Notifications, NavigationOptions(25))
    }
}
