/*
 * Handles a change to the login field. It takes the presenter from the function receiver, removes
 * whitespace from the new text and writes back a copy of the current form state with both field
 * errors reset.
 */
package ru.dalretra.mobile.presentation.view.auth.enterloginandpassword

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.auth.AuthFormState
import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter

@Suppress("detekt:FunctionNaming")
internal class AuthEnterLoginAndPasswordScreenAuthEnterLoginAndPasswordScreenClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    override fun invoke(newLogin: String) {
        val presenter = receiver as AuthPresenter
        // If the current UI state is null or is not an AuthFormState, the edit is dropped.
        val state = presenter.uiState.value as? AuthFormState ?: return
        // Whitespace is dropped from the entered login before it is stored.
        val filtered = buildString {
            newLogin.forEach {
                if (!it.isWhitespace()) append(it)
            }
        }
        // The result goes to formState, not uiState. Because both errors are cleared, any login
        // edit also removes an earlier password error. Example: " ab c" is stored as "abc".
        presenter.formState.value = state.copy(login = filtered, loginError = null, passwordError = null)
    }
}
