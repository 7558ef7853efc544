package ru.dalretra.mobile.presentation.view.accountdetails

/**
 * Accepts any effect and discards it, so the stored side effect is never invoked.
 */
class AccountDetailsScreenAccountDetailsScreenInlinedOnSideEffectClosure2(
    private val sideEffect: suspend (Any) -> Unit,
) : suspend (Any) -> Unit {
    override suspend fun invoke(effect: Any) {
        // Every effect is ignored; the side effect is never called.
    }
}
