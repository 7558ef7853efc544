/*
 * A no-argument adapted function reference that sends its bound Navigator to MainScreen.Main,
 * passing NavigateOptions built from a fixed value.
 */
package ru.dalretra.mobile.presentation.view.userdeletion

import kotlin.jvm.internal.AdaptedFunctionReference

import unnamed.MainScreen
import unnamed.NavigateOptions
import unnamed.Navigator

/**
 * Function reference bound to a [Navigator]; opens the main screen.
 */
internal class UserDeletionNavigationUserDeletionStrategyClosure1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {

    /**
     * The cast throws if the receiver is null or not a Navigator.
     */
    override fun invoke() {
        (this.receiver as Navigator).navigate(MainScreen.Main, NavigateOptions(11))
    }
}
