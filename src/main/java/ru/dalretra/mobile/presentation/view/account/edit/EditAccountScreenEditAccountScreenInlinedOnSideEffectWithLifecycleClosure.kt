package ru.dalretra.mobile.presentation.view.account.edit

import unnamed.SideEffect

class EditAccountScreenEditAccountScreenInlinedOnSideEffectWithLifecycleClosure(
    private val sideEffect: suspend (SideEffect) -> Unit,
) : suspend (Any?) -> Unit {
    // Only side effects of the handled type are forwarded.
    override suspend fun invoke(value: Any?) {
        // Values of any other type, including null, are silently dropped rather than failing the
        // cast.
        if (value is SideEffect) {
            sideEffect(value)
        }
    }
}
