/*
 * A shared action that does nothing each time it is invoked.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

private object EmailSentScreenDone : () -> Unit {
    override operator fun invoke() { /* no-op */
    }
}
