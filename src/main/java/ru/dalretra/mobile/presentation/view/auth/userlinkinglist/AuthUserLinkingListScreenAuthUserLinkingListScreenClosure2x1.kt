/*
 * Handles a choice of option index on the user-linking list: while no request is loading, it
 * writes a copy of the current content state with that index selected and any request error
 * cleared.
 */
package ru.dalretra.mobile.presentation.view.auth.userlinkinglist

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.auth.AuthPresenter
import unnamed.UserLinkingListContent

internal class AuthUserLinkingListScreenAuthUserLinkingListScreenClosure2x1(
    arity: Int,
    receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(
    arity,
    receiver,
    owner,
    name,
    signature,
    flags
),
    (Int) -> Unit {
    /**
     * Обновляет выбранный вариант в состоянии, если запрос не выполняется.
     */
    override fun invoke(p1: Int) {
        val index = p1
        val presenter = receiver as AuthPresenter
        // Selection is ignored during loading, so the choice cannot change while a request is
        // running.
        if (!presenter.progress.isLoading) {
            val state = presenter.state.flow.value
            // Only the list content state is updated; for any other state, an index such as 2
            // changes nothing.
            if (state is UserLinkingListContent) {
                // Reads from state.flow but writes through mutableState, and the copy keeps every
                // other field of the current state.
                presenter.mutableState.value = state.copy(
                    selectedOptionIndex = index,
                    isRequestError = false,
                    errorMessage = null
                )
            }
        }
    }
}
