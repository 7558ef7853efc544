/*
 * Wraps a bound function reference as a no-argument callback. Each call casts the bound receiver
 * to SyncSettingsRouter and navigates to the edit-account target with request code 11.
 */
package ru.dalretra.mobile.presentation.view.account.edit

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.CategoryNavigationTarget
import unnamed.RequestCode
import unnamed.SyncSettingsRouter

/**
 * The receiver must be a SyncSettingsRouter, or invoke throws ClassCastException.
 */
internal class EditAccountNavigationEditAccountClosure1x2x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    // The bound receiver of the adapted reference is the router.
    override fun invoke() {
        (receiver as SyncSettingsRouter).navigate(CategoryNavigationTarget.EDIT_ACCOUNT_TARGET, RequestCode(11))
    }
}
