/*
 * A shared action whose invocation has no effect.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

private object ResetAccessScreenDone : () -> Unit {
    override operator fun invoke() {
        /* no-op */
    }
}
