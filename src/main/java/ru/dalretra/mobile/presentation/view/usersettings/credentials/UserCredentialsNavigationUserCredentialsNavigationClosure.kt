/*
 * Turns a RouterNavigator, held as the function reference's receiver, into a no-argument callback
 * that navigates to the main-screen destination.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Destinations
import unnamed.NavigationConfig
import unnamed.RouterNavigator

// Adapted reference to the navigator that returns to the main screen.
internal class UserCredentialsNavigationUserCredentialsNavigationClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The receiver is cast on each call, so a receiver that is not a RouterNavigator throws
     * ClassCastException here.
     */
    override fun invoke() {
        (receiver as RouterNavigator).navigate(Destinations.MainScreen, NavigationConfig(2))
    }
}
