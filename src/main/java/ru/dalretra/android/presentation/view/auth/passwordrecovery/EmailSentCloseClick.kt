/*
 * Forwards each close click unchanged to the wrapped callback.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

private class EmailSentCloseClick(private val onCloseClick: () -> Unit) : () -> Unit {
    override operator fun invoke() {
        onCloseClick()
    }
}
